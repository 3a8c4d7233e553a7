/*
 * Sends and receives length-prefixed messages over one TCP socket: each frame is a 4-byte
 * big-endian length followed by that many bytes. The socket and its two data streams are shared
 * state. connectWithServer creates them together, and disConnectWithServer clears them together.
 * sendMessage opens the connection on demand before writing. getMessage reads from whatever input
 * stream is already open, so a send or an explicit connect must come first. After a disconnect,
 * the next send builds a fresh socket.
 */
package com.norvenex.payment.connection;

import android.util.Log;

import com.norvenex.payment.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetClient {
    public static final int BUFFER_SIZE = 2048;

    private String host;
    private int port;
    /**
     * Null means no connection; connectWithServer sets it and disConnectWithServer resets it.
     */
    private Socket socket = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;

    public NetClient(String host, int port, String socket_client) {

        this.host = host;
        this.port = port;
    }

    public void connectWithServer() throws IOException {

        try {
            // Creates the socket only when none exists, so repeated calls reuse the open
            // connection; if the Socket constructor throws, socket stays null and the next call
            // tries again.
            if(socket == null) {
                socket = new Socket(host, port);

                out = new DataOutputStream(socket.getOutputStream());
                in = new DataInputStream(socket.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is logged, then passed on, so callers such as sendMessage see the
            // IOException.
            throw e;
        }

    }


    public Boolean isConnected() {
        // Readiness is judged from the streams alone, which are assigned and cleared alongside the
        // socket.
        if(out == null || in == null)
            return false;
        return true;
    }

    public void disConnectWithServer() {
        
        // Close errors are logged and swallowed; the fields below are nulled in every case, so the
        // next sendMessage reconnects.
        if(socket != null) {
            if (socket.isConnected()) {
                try {
                    in.close();
                    out.close();

                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        socket = null;
        out = null;
        in = null;
    }

    public void sendMessage(String message) throws IOException  {

        // Example: "ABC" encodes to 3 bytes, so the frame is 00 00 00 03 followed by those 3
        // bytes, 7 bytes in all.
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        if(bytes != null)
        {
            connectWithServer();

            Log.e(Constant.LOG_TAG, "WRITE1");
            Log.e(Constant.LOG_TAG, "LENGTH " + bytes.length);
            // length-prefixed frame
            out.writeInt(bytes.length);
            out.write(bytes);

            // Flushing pushes the whole frame to the socket now rather than leaving it buffered.
            out.flush();
        }
    }

    public String getMessage() throws IOException {

        int length;
        try {
        // readInt takes 4 bytes in big-endian order and throws EOFException if the stream ends
        // first.
        length = in.readInt();
        // A negative length is rejected before any buffer is sized from it.
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] buffer = readBytes(length);
        Log.e(Constant.LOG_TAG, "received length " + length);
        // The String constructor without a charset decodes with the platform default charset.
        return new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most BUFFER_SIZE; for 5000 the loop reads 2048,
     * 2048, then 904, and for 0 it skips the loop and returns an empty array.
     */
    private byte[] readBytes(int length) throws IOException {
        // Initial capacity is capped at BUFFER_SIZE, so a large declared length does not allocate
        // its full size up front.
        ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
        byte[] chunk = new byte[BUFFER_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully blocks until all n bytes arrive or throws EOFException, so a short frame
            // never yields a partial result.
            in.readFully(chunk, 0, n);
            received.write(chunk, 0, n);
            remaining -= n;
        }
        return received.toByteArray();
    }

}
