package salesplay.shreyans;

import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.norvenex.dualDisplay.DualDisplayManager;
import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.util.ProfileData;
import com.smartsell.sale.R;

/**
 * The main screen after login; it hosts the sale screen and, with dual display on, the customer's
 * screen on a second display.
 */
public class MainActivity extends AppCompatActivity {

    private DualDisplayManager dualDisplayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commitNow();
        }
    }

    /**
     * The second display's screen, shown on first use; null when dual display is off or there is
     * no second display.
     */
    public DualDisplayManager getDualDisplayManager() {
        if (ProfileData.getInstance().getDualDisplay() != 1) return null;
        if (dualDisplayManager == null) {
            for (Display display : ((DisplayManager) getSystemService(DISPLAY_SERVICE)).getDisplays()) {
                if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    dualDisplayManager = new DualDisplayManager(this, display);
                    dualDisplayManager.show();
                    break;
                }
            }
        }
        return dualDisplayManager;
    }

    @Override
    protected void onDestroy() {
        if (dualDisplayManager != null) dualDisplayManager.dismiss();
        super.onDestroy();
    }
}
