// Stand-in for the card terminal (see the class comment); not a real terminal.
package standin;

import com.norvenex.payment.util.Constant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the card terminal (not a real one): a loopback TCP listener speaking NetClient's
 * frames (a 4-byte length, then the text) with the tag names of payment.util.Constant. A SALE is
 * approved while its amount is within the per-sale limit and the card balance it keeps (approval
 * takes the amount off the balance and adds it to the batch totals), else declined with an error
 * code and text. BATCHCLOSE answers the batch's count and total and starts a new batch.
 * Start by hand: java -cp target/classes standin.CardTerminal [port]
 */
public class CardTerminal {

    /** Largest amount of one sale. */
    public double limit = 500;
    /** What is left on the card. */
    public double balance = 1000;
    /** The open batch: approved sales and their total. */
    public int count;
    public double total;

    private final ServerSocket server;

    public CardTerminal(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket peer = server.accept();
                    new Thread(() -> talk(peer)).start();
                } catch (IOException e) {
                    // stopped
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void talk(Socket peer) {
        try (Socket s = peer) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                byte[] answer = answer(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            // the app hung up
        }
    }

    synchronized String answer(String request) {
        String type = read(request, "transType");
        String ref = read(request, Constant.TRANS_REF_NUM);
        if (Constant.BATCH_TYPE.equals(type)) {
            String totals = result("0", "0", "BATCH CLOSED", ref) + "<transCount>" + count + "</transCount><totalAmount>"
                    + String.format(Locale.US, "%.2f", total) + "</totalAmount>";
            count = 0;
            total = 0;
            return totals;
        }
        if (!Constant.TRANS_TYPE_SALE.equals(type)) return result("1", "12", "INVALID TRANSACTION", ref);
        double amount;
        try {
            amount = Double.parseDouble(read(request, "amount"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (!(amount > 0)) return result("1", "13", "INVALID AMOUNT", ref);
        if (amount > limit) return result("1", "61", "EXCEEDS LIMIT", ref);
        if (amount > balance) return result("1", "51", "INSUFFICIENT FUNDS", ref);
        balance -= amount;
        count++;
        total += amount;
        return result("0", "0", "APPROVED", ref) + "<" + Constant.TRX_SYNC_NUM + ">" + count + "</" + Constant.TRX_SYNC_NUM + ">";
    }

    private static String result(String trxResult, String errorCode, String errorText, String ref) {
        return "<" + Constant.TRX_RESULT + ">" + trxResult + "</" + Constant.TRX_RESULT + "><" + Constant.ERR_CODE + ">" + errorCode
                + "</" + Constant.ERR_CODE + "><" + Constant.ERR_TEXT + ">" + errorText + "</" + Constant.ERR_TEXT + "><"
                + Constant.TRANS_REF_NUM + ">" + ref + "</" + Constant.TRANS_REF_NUM + ">";
    }

    private static String read(String request, String name) {
        int start = request.indexOf("<" + name + ">");
        int end = request.indexOf("</" + name + ">");
        return start < 0 || end < start ? "" : request.substring(start + name.length() + 2, end);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        CardTerminal t = new CardTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Card terminal stand-in on 127.0.0.1:" + t.getPort());
        Thread.currentThread().join();
    }
}
