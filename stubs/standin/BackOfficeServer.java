// Stand-in for the back-office server (see the class comment); not the real server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the back-office server (not the real one): a small JDK HttpServer on loopback that
 * answers the modules/*.php paths the app calls, from data it keeps itself. Form fields (or a JSON
 * body) in, {"result": {..., "Status": 1}, "error": ""} out.
 * Start by hand: java -cp target/classes:GSON_JAR standin.BackOfficeServer [port]
 */
public class BackOfficeServer {

    interface Module {
        JsonObject answer(Map<String, String> form) throws Exception;
    }

    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1000);

    /** Users by username: name and PIN. */
    public final Map<String, String[]> users = new LinkedHashMap<>();
    /** Every alert e-mail request received. */
    public final List<Map<String, String>> alerts = new ArrayList<>();
    /** Transaction ids this server generated, by type. */
    public final Map<String, String> generatedIds = new HashMap<>();
    /** Time card records taken, by transaction id. */
    public final Map<String, JsonObject> timeCards = new LinkedHashMap<>();
    /** Vouchers by code: their value; and the codes already used. */
    public final Map<String, Double> vouchers = new LinkedHashMap<>();
    public final Set<String> usedVouchers = new HashSet<>();

    public BackOfficeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("modules/users.php", this::users);
        route("modules/alerts.php", this::alert);
        route("modules/timecards.php", this::timeCards);
        route("modules/stock_transfers.php", this::transferIds);
        route("modules/validate_shop_vouhcers.php", this::vouchers);
        route("modules/customer_history.php", this::customerHistory);
        route("modules/credit_settlements.php", this::creditSettlements);
        route("modules/ecom_orders.php", this::ecomOrders);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Module module) {
        server.createContext("/" + path, exchange -> {
            byte[] out;
            int code = 200;
            try {
                Map<String, String> form = parse(exchange);
                JsonObject answer;
                synchronized (this) {
                    answer = module.answer(form);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private static Map<String, String> parse(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    static JsonObject answer(JsonObject result, int status, String error) {
        result.addProperty("Status", status);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.addProperty("error", error);
        return answer;
    }

    String newId(String type) {
        String id = type + "-" + nextId.incrementAndGet();
        generatedIds.put(id, type);
        return id;
    }

    private JsonObject users(Map<String, String> form) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> u : users.entrySet()) {
            JsonObject user = new JsonObject();
            user.addProperty("username", u.getKey());
            user.addProperty("name", u.getValue()[0]);
            user.addProperty("pin", u.getValue()[1]);
            list.add(user);
        }
        JsonObject result = new JsonObject();
        result.add("users", list);
        return answer(result, 1, "");
    }

    private JsonObject alert(Map<String, String> form) {
        boolean valid = "alert_email".equals(form.get("action")) && form.get("device_key") != null;
        if (valid) alerts.add(form);
        return answer(new JsonObject(), valid ? 1 : 0, valid ? "" : "unknown action");
    }

    private JsonObject timeCards(Map<String, String> form) {
        JsonObject result = new JsonObject();
        if ("GENERATE_TIMECARDS_IDS".equals(form.get("action"))) {
            JsonArray ids = new JsonArray();
            int count = Integer.parseInt(form.getOrDefault("required_no_of_ids", "0"));
            for (int i = 0; i < count; i++) ids.add(newId("TC"));
            result.add("unique_ids", ids);
            return answer(result, 1, "");
        }
        // UPLOAD_TIMECARDS: takes the records whose transaction id this server generated
        JsonArray accepted = new JsonArray();
        for (JsonElement e : JsonParser.parseString(form.getOrDefault("records", "[]")).getAsJsonArray()) {
            JsonObject record = e.getAsJsonObject();
            String id = record.has("transaction_id") ? record.get("transaction_id").getAsString() : "";
            if ("TC".equals(generatedIds.get(id)) && record.has("username")) {
                timeCards.put(id, record);
                accepted.add(id);
            }
        }
        result.add("accepted", accepted);
        return answer(result, 1, "");
    }

    private JsonObject transferIds(Map<String, String> form) {
        String type = form.get("type");
        boolean valid = "GENERATE_TRANSFER_ID".equals(form.get("action")) && type != null && !type.isEmpty();
        JsonObject result = new JsonObject();
        if (valid) result.addProperty("transfer_id", newId(type));
        return answer(result, valid ? 1 : 0, valid ? "" : "unknown action");
    }

    private JsonObject vouchers(Map<String, String> form) {
        // each request spends a VOUCHERS transaction id this server generated
        String id = form.getOrDefault("api_transaction_id", "");
        String code = form.getOrDefault("voucher_code", "");
        JsonObject result = new JsonObject();
        if (!"VOUCHERS".equals(generatedIds.get(id))) return answer(result, 0, "unknown transaction id");
        generatedIds.remove(id);
        if ("VALIDATE_VOUCHERS".equals(form.get("action"))) {
            boolean usable = vouchers.containsKey(code) && usedVouchers.add(code);
            result.addProperty("voucher_value", usable ? vouchers.get(code) : 0);
            return answer(result, 1, usable ? "" : "voucher unknown or used");
        }
        if ("VOUCHER_STATUS_CHANGE".equals(form.get("action")) && vouchers.containsKey(code)) {
            usedVouchers.remove(code);
            result.addProperty("voucher_value", vouchers.get(code));
            return answer(result, 1, "");
        }
        return answer(result, 0, "unknown action or voucher");
    }

    /** Receipts per customer id: {location id, date (yyyy-MM-dd HH:mm), total, loyalty points}. */
    public final Map<String, List<String[]>> customerReceipts = new LinkedHashMap<>();
    /** Most history records one answer lists; its count still gives them all. */
    public int historyPageSize = 50;
    /** Credit invoices' totals by "customer id/terminal key/receipt number". */
    public final Map<String, String> creditInvoices = new LinkedHashMap<>();
    /** Settlements per credit invoice (same key): {id, date, amount, payment type, terminal key, other option type or ""}. */
    public final Map<String, List<String[]>> creditSettlements = new LinkedHashMap<>();

    /** A known customer's history, one record per location the customer bought at. */
    private JsonObject customerHistory(Map<String, String> form) {
        List<String[]> receipts = customerReceipts.get(form.get("customer_id"));
        if (receipts == null) return answer(new JsonObject(), 0, "unknown customer");
        Map<String, JsonObject> byLocation = new LinkedHashMap<>();
        for (String[] r : receipts) {
            JsonObject h = byLocation.get(r[0]);
            if (h == null) {
                h = new JsonObject();
                h.addProperty("customer_id", form.get("customer_id"));
                h.addProperty("first_receipt_date", r[1]);
                h.addProperty("last_receipt_date", r[1]);
                h.addProperty("no_of_receipts", 0);
                h.addProperty("total_spendings", "0");
                h.addProperty("customer_loyalty_points", 0.0);
                byLocation.put(r[0], h);
            }
            if (r[1].compareTo(h.get("first_receipt_date").getAsString()) < 0) h.addProperty("first_receipt_date", r[1]);
            if (r[1].compareTo(h.get("last_receipt_date").getAsString()) > 0) h.addProperty("last_receipt_date", r[1]);
            h.addProperty("no_of_receipts", h.get("no_of_receipts").getAsInt() + 1);
            h.addProperty("total_spendings", h.get("total_spendings").getAsBigDecimal().add(new BigDecimal(r[2])).toPlainString());
            h.addProperty("customer_loyalty_points", h.get("customer_loyalty_points").getAsDouble() + Double.parseDouble(r[3]));
        }
        JsonArray records = new JsonArray();
        for (JsonObject h : byLocation.values()) if (records.size() < historyPageSize) records.add(h);
        JsonObject result = new JsonObject();
        result.addProperty("customer_history_records_count", byLocation.size());
        result.add("customer_history_records", records);
        return answer(result, 1, "");
    }

    /** A credit receipt's settlements and its invoice total less them. */
    private JsonObject creditSettlements(Map<String, String> form) {
        String key = form.get("customer_id") + "/" + form.get("original_key") + "/" + form.get("receipt_no");
        if (!creditInvoices.containsKey(key)) return answer(new JsonObject(), 0, "unknown credit receipt");
        BigDecimal balance = new BigDecimal(creditInvoices.get(key));
        JsonArray records = new JsonArray();
        for (String[] s : creditSettlements.getOrDefault(key, new ArrayList<>())) {
            JsonObject row = new JsonObject();
            row.addProperty("settlement_id", s[0]);
            row.addProperty("settle_date", s[1]);
            row.addProperty("settle_amount", s[2]);
            row.addProperty("payment_type", s[3]);
            row.addProperty("terminal_key", s[4]);
            row.addProperty("is_other_settlement_option", s[5].isEmpty() ? 0 : 1);
            row.addProperty("other_option_type", s[5]);
            row.addProperty("customer_id", form.get("customer_id"));
            row.addProperty("original_key", form.get("original_key"));
            row.addProperty("invoice_main_number", form.get("receipt_no"));
            records.add(row);
            balance = balance.subtract(new BigDecimal(s[2]));
        }
        JsonObject result = new JsonObject();
        result.addProperty("credit_settlement_records_count", records.size());
        result.addProperty("invoice_credit_balance", balance);
        result.add("credit_settlement_records", records);
        return answer(result, 1, "");
    }

    /** E-commerce orders by number: {status (NEW, ACCEPTED or REJECTED), reject comment}. */
    public final Map<String, String[]> ecomOrders = new LinkedHashMap<>();
    /** Order statuses the app uploaded, by order number. */
    public final Map<String, String> uploadedOrderStatuses = new LinkedHashMap<>();

    /** Accepts or rejects a NEW order; takes uploaded statuses that match the orders' own. */
    private JsonObject ecomOrders(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        JsonObject result = new JsonObject();
        if (action.equals("UPLOAD_ORDER_STATUS")) {
            JsonArray accepted = new JsonArray();
            for (JsonElement e : JsonParser.parseString(form.getOrDefault("records", "[]")).getAsJsonArray()) {
                String number = e.getAsJsonObject().get("order_number").getAsString(), status = e.getAsJsonObject().get("status").getAsString();
                if (ecomOrders.containsKey(number) && ecomOrders.get(number)[0].equals(status)) {
                    uploadedOrderStatuses.put(number, status);
                    accepted.add(number);
                }
            }
            result.add("accepted", accepted);
            return answer(result, 1, "");
        }
        String[] order = ecomOrders.get(form.get("order_number"));
        boolean accept = action.equals("ACCEPT_ORDER");
        if (order == null || !order[0].equals("NEW") || !accept && !action.equals("REJECT_ORDER")) return answer(result, 0, "unknown order or action");
        order[0] = accept ? "ACCEPTED" : "REJECTED";
        order[1] = form.getOrDefault("comment", "");
        return answer(result, 1, "");
    }

    public static void main(String[] args) throws IOException {
        BackOfficeServer s = new BackOfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.users.put("admin", new String[]{"Admin", "1234"});
        System.out.println("Back-office stand-in on " + s.getBaseUrl());
    }
}
