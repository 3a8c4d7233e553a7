package salesplay.shreyans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvenex.fragments.home.HomeFragment;
import com.smartsell.sale.R;

/**
 * The main screen after login; it hosts the sale screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commitNow();
        }
    }
}
