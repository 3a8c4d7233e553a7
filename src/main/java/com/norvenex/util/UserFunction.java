/*
 * Holds app-wide static values and sends form posts to the back-office server. baseURL() reads the
 * server address from the settings and also sets emailAlertURL, so that stays empty until
 * baseURL() has run. postData() encodes the fields, posts them and returns a 200 answer's body,
 * blocking its thread meanwhile.
 */
package com.norvenex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UserFunction {
    public static String currentFrag = "";
    public static int online_app_customer = 1;
    public static String white_label_enable = "0";
    public static String emailAlertURL = "";

    /**
     * The back-office server's base URL from the settings; it also sets emailAlertURL.
     */
    public static String baseURL() {
        String url = DataBase.getInstance().getSetting("SERVER_URL");
        emailAlertURL = url + "modules/alerts.php";
        return url;
    }

    /**
     * Posts the fields as a form and returns the answer's body, or null when there is no answer.
     */
    public static String postData(String url, Map<String, String> fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (form.length() > 0) form.append('&');
                // A null value goes as an empty one; UTF-8 encoding stops an '&' or '=' inside a
                // field from splitting the form.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting is capped at 5 s and reading at 10 s, so an unreachable server yields
            // null instead of hanging.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, 201 included, gives null just as no answer does.
            if (connection.getResponseCode() != 200) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            // Connection failures and timeouts also give null, so callers cannot tell them from a
            // non-200 answer.
            e.printStackTrace();
            return null;
        }
    }
}
