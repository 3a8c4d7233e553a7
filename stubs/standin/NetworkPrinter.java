// Stand-in for a network receipt printer (see the class comment); not a real printer.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a network receipt printer (not a real one): listens on loopback (port 9100 unless told
 * otherwise) and keeps every byte it receives, one connection after another.
 * Start by hand: java -cp target/classes standin.NetworkPrinter [port]  (prints what each connection sent)
 */
public class NetworkPrinter {

    private static boolean main;
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int connections;

    public NetworkPrinter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "NetworkPrinter");
        t.setDaemon(!main);
        t.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (this) {
                        received.write(buf, 0, n);
                    }
                    if (main) System.out.print(new String(buf, 0, n, "ISO-8859-1").replaceAll("[^\\x20-\\x7e\\n]", "."));
                }
                synchronized (this) {
                    connections++;
                }
            } catch (IOException e) {
                // closed, or the client went away mid-job: keep what arrived
            }
        }
    }

    /** Every byte received so far. */
    public synchronized byte[] getReceived() {
        return received.toByteArray();
    }

    /** Connections that have finished sending. */
    public synchronized int getConnections() {
        return connections;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        main = true;
        NetworkPrinter printer = new NetworkPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("Network printer stand-in on 127.0.0.1:" + printer.server.getLocalPort());
    }
}
