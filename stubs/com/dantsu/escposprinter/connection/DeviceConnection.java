/*
 * Stand-in for the DantSu ESC/POS library's DeviceConnection (the library is not served here): only
 * what this project calls, written from its callers. Bytes are gathered with write() and go out on send().
 */
package com.dantsu.escposprinter.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {

    protected OutputStream outputStream;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** Opens the link to the printer; throws when it cannot be reached. */
    public abstract DeviceConnection connect() throws IOException;

    /** Closes the link; connect() may open it again. */
    public abstract DeviceConnection disconnect();

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    /** Sends the gathered bytes to the printer. */
    public void send() throws IOException {
        try {
            if (outputStream == null) throw new IOException("printer not connected");
            outputStream.write(data.toByteArray());
            outputStream.flush();
        } finally {
            data.reset();
        }
    }
}
