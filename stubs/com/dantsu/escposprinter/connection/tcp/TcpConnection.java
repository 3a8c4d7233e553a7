/*
 * Stand-in for the DantSu ESC/POS library's TcpConnection (the library is not served here): a network
 * printer reached by a TCP socket (port 9100 on the callers' side).
 */
package com.dantsu.escposprinter.connection.tcp;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends DeviceConnection {

    private final String address;
    private final int port;
    private final int timeout;
    private Socket socket;

    public TcpConnection(String address, int port, int timeout) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public TcpConnection connect() throws IOException {
        disconnect();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address, port), timeout);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        outputStream = s.getOutputStream();
        return this;
    }

    @Override
    public TcpConnection disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        outputStream = null;
        return this;
    }
}
