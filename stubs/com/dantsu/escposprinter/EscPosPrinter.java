/*
 * Stand-in for the DantSu ESC/POS library's printer class (the library is not served here), written
 * from this project's async printing classes: it turns text (alignment, bold), images (GS v 0 raster),
 * paper cuts (GS V) and cash drawer kicks (ESC p) into ESC/POS bytes on its connection.
 */
package com.dantsu.escposprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final Pattern BOLD = Pattern.compile("</?b>");
    private static final Pattern TAGS = Pattern.compile("</?b>|\\[[LCR]\\]");
    private final DeviceConnection connection;
    private final int widthDots;

    /** Connects and resets the printer (code page WPC1252); widthMM at dpi gives the printable width in dots. */
    public EscPosPrinter(DeviceConnection connection, int dpi, float widthMM) throws IOException {
        this.connection = connection;
        this.widthDots = Math.round(widthMM * dpi / 25.4f);
        connection.connect();
        connection.write(new byte[]{ESC, '@', ESC, 't', 16});
    }

    /** Prints the text as it is, left aligned, without its format tags. */
    public EscPosPrinter printText(String text) throws IOException {
        connection.write((TAGS.matcher(text).replaceAll("") + "\n").getBytes(CHARSET));
        connection.send();
        return this;
    }

    /** Prints text lines; a line may start with [L], [C] or [R] (its alignment) and hold <b>bold</b> parts. */
    public EscPosPrinter printFormattedText(String text) throws IOException {
        for (String line : text.split("\n")) {
            int align = 0;
            if (line.matches("\\[[LCR]\\].*")) {
                align = "LCR".indexOf(line.charAt(1));
                line = line.substring(3);
            }
            connection.write(new byte[]{ESC, 'a', (byte) align});
            Matcher m = BOLD.matcher(line);
            int start = 0;
            while (m.find()) {
                connection.write(line.substring(start, m.start()).getBytes(CHARSET));
                connection.write(new byte[]{ESC, 'E', (byte) (m.group().length() == 3 ? 1 : 0)});
                start = m.end();
            }
            connection.write((line.substring(start) + "\n").getBytes(CHARSET));
            connection.write(new byte[]{ESC, 'E', 0, ESC, 'a', 0});
        }
        connection.send();
        return this;
    }

    /** Prints the bitmap centred, scaled down to the paper width, as GS v 0 raster bands; dark pixels print. */
    public EscPosPrinter printImage(Bitmap bitmap) throws IOException {
        if (bitmap.getWidth() > widthDots) {
            bitmap = Bitmap.createScaledBitmap(bitmap, widthDots, Math.max(1, bitmap.getHeight() * widthDots / bitmap.getWidth()), true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        int[] pixels = new int[w];
        connection.write(new byte[]{ESC, 'a', 1});
        for (int y0 = 0; y0 < h; y0 += 256) {
            int rows = Math.min(256, h - y0);
            byte[] band = new byte[8 + rowBytes * rows];
            System.arraycopy(new byte[]{GS, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)}, 0, band, 0, 8);
            for (int r = 0; r < rows; r++) {
                bitmap.getPixels(pixels, 0, w, 0, y0 + r, w, 1);
                for (int x = 0; x < w; x++) {
                    int c = pixels[x];
                    if (Color.alpha(c) > 127 && Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
                        band[8 + r * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            connection.write(band);
        }
        connection.write(new byte[]{ESC, 'a', 0});
        connection.send();
        return this;
    }

    /** Feeds the paper to the cutter and cuts it. */
    public EscPosPrinter cutPaper() throws IOException {
        connection.write(new byte[]{GS, 'V', 66, 0});
        connection.send();
        return this;
    }

    /** Kicks the cash drawer on pin 2. */
    public EscPosPrinter openCashBox() throws IOException {
        connection.write(new byte[]{ESC, 'p', 0, 60, (byte) 255});
        connection.send();
        return this;
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }
}
