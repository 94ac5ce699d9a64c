// A stand-in for the callback service's HTTP API, which can't be had here: it is not the real service.
// It speaks ../shared/protocol.md and keeps one account in memory; every reply is computed from the
// request and that state. A call it connects is charged one minute, at order time.
// Start: java stubs/ServiceStub.java [port] [credit in cents] [feature flags] [vouchers CODE:cents,...]
// It listens on 127.0.0.1 only; tests start it in-process on a free port (port 0).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ServiceStub {

    static final int ALL_FEATURES = 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024;
    static final byte[] KEY = {(byte) 0x4b, (byte) 0x1d, (byte) 0x62, (byte) 0x37, (byte) 0x58}; // Support.key
    static final long LOW_CREDIT = 100;
    static final long CALLBACK_LEG = 3; // cents a minute that a callback (type 3) adds to each number
    // cents a minute by number prefix; the longest prefix wins, "" for the rest
    static final String[][] TARIFFS = {{"+1", "2"}, {"+44", "4"}, {"+49", "5"}, {"+33", "6"}, {"+39", "6"}, {"+34", "7"}, {"", "9"}};
    static final String[][] PROVIDERS = {{"visa", "Visa card", "10;20;30"}, {"paypal", "PayPal", "5;10;25;50"}};

    // the account
    public long credit;
    public int featureFlags;
    public final Hashtable vouchers = new Hashtable(); // code -> Long cents
    public final Vector registered = new Vector();
    public final Vector history = new Vector(); // String[] {header, reference, kind, amount, line...}
    public int orders = 0;
    public String callMode = "";
    public String announce = "";
    public String language = "";
    public int languageRequests = 0;
    public boolean joined = false;
    public boolean pays = false;
    public String accessNumber = "+4930555100";
    private boolean accessChanged = false;
    private final HttpServer server;

    public ServiceStub(int port, long credit, int featureFlags, String vouchers) throws IOException {
        this.credit = credit;
        this.featureFlags = featureFlags;
        String[] list = vouchers.split(",");
        for (int i = 0; i < list.length; i++) {
            String[] pair = list[i].split(":");
            this.vouchers.put(pair[0], Long.valueOf(pair[1]));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ServiceStub stub = new ServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Long.parseLong(args[1]) : 2000,
                args.length > 2 ? Integer.parseInt(args[2]) : ALL_FEATURES,
                args.length > 3 ? args[3] : "1111:1000,2222:500");
        System.out.println("service stand-in on http://127.0.0.1:" + stub.port() + "/api");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // the service gives out a new access number: the next reply tells the phone to drop the old ones
    public synchronized void changeAccessNumber(String number) {
        accessNumber = number;
        accessChanged = true;
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            body.write(buffer, 0, count);
        }
        Hashtable query = new Hashtable();
        String[] pairs = body.toString("UTF-8").split("&");
        for (int i = 0; i < pairs.length; i++) {
            int split = pairs[i].indexOf('=');
            if (split > 0) {
                query.put(pairs[i].substring(0, split), URLDecoder.decode(pairs[i].substring(split + 1), "UTF-8"));
            }
        }
        byte[] reply = answer(query);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static class Status extends Exception {
        final short code;

        Status(int code) {
            this.code = (short) code;
        }
    }

    synchronized byte[] answer(Hashtable query) throws IOException {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        short status = 0;
        try {
            reply(query, new DataOutputStream(fields));
        } catch (Status s) {
            status = s.code;
            fields.reset();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(status);
        out.writeByte((accessChanged ? 1 : 0) | (credit < LOW_CREDIT ? 2 : 0));
        accessChanged = false;
        fields.writeTo(out);
        return bytes.toByteArray();
    }

    private void reply(Hashtable q, DataOutputStream out) throws IOException, Status {
        String action = need(q, "a");
        if (action.equals("support")) {
            out.writeShort(featureFlags);
        } else if (action.equals("lc")) {
            language = need(q, "l");
            languageRequests++;
        } else if (action.equals("b")) {
            out.writeUTF(money(credit));
            out.writeUTF(registered.size() + " numbers registered, " + orders + " orders");
        } else if (action.equals("u")) {
            int count = Math.min((int) whole(need(q, "c")), history.size());
            out.writeByte(count);
            for (int i = history.size() - 1; i >= history.size() - count; i--) {
                String[] item = (String[]) history.elementAt(i);
                out.writeUTF(item[0]);
                out.writeUTF(item[1]);
                out.writeByte(item.length - 4);
                for (int j = 4; j < item.length; j++) {
                    out.writeUTF(item[j]);
                }
                out.writeUTF(item[2]);
                out.writeUTF(item[3]);
                out.writeByte(2);
            }
        } else if (action.equals("p")) {
            out.writeUTF("Callback: each number's rate plus " + money(CALLBACK_LEG) + " a minute; direct calls at the number's rate");
            out.writeUTF("from " + money(Long.parseLong(TARIFFS[0][1])) + " a minute");
        } else if (action.equals("pr")) {
            out.writeByte(PROVIDERS.length);
            for (int i = 0; i < PROVIDERS.length; i++) {
                out.writeUTF(PROVIDERS[i][0]);
                out.writeUTF(PROVIDERS[i][1]);
                out.writeUTF(PROVIDERS[i][2]);
            }
        } else if (action.equals("pp")) {
            String provider = need(q, "cc");
            long amount = whole(need(q, "am")) * 100;
            boolean known = false;
            for (int i = 0; i < PROVIDERS.length; i++) {
                known |= PROVIDERS[i][0].equals(provider);
            }
            if (!known) {
                throw new Status(-3);
            }
            if (!pays) {
                throw new Status(1);
            }
            topUp(amount, provider);
        } else if (action.equals("d") || action.equals("sl") || action.equals("price")) {
            order(action, q, out);
        } else if (action.equals("t")) {
            Vector numbers = numbers(q, "n");
            for (int i = 0; i < numbers.size(); i++) {
                if (!registered.contains(numbers.elementAt(i))) {
                    registered.addElement(numbers.elementAt(i));
                }
            }
        } else if (action.equals("cc")) {
            out.writeByte(orders > 0 ? 1 : 0);
        } else if (action.equals("join")) {
            if (joined) {
                throw new Status(1);
            }
            joined = true;
        } else if (action.equals("tc")) {
            callMode = need(q, "type");
        } else if (action.equals("tvr")) {
            announce = need(q, "type");
        } else if (action.equals("uv")) {
            out.writeUTF(redeem(need(q, "c")));
        } else if (action.equals("gvt")) {
            out.writeByte(2);
            writeVoucherType(out, "Shop voucher", "shop", new String[0], new String[][] {{"PIN", "pin", "2"}});
            writeVoucherType(out, "Gift card", "gift", new String[] {"10", "20", "50"}, new String[][] {{"Card holder", "holder", "0"}});
        } else if (action.equals("uv2")) {
            String type = need(q, "type");
            if (!type.equals("shop") && !type.equals("gift")) {
                throw new Status(-3);
            }
            String code = decode(need(q, "c"));
            decode(need(q, type.equals("shop") ? "pin" : "holder"));
            out.writeUTF(redeem(code));
        } else {
            throw new Status(-2);
        }
    }

    // price: each number's rate a minute and the total; d and sl: the order itself
    private void order(String action, Hashtable q, DataOutputStream out) throws IOException, Status {
        String target = need(q, "s");
        Vector numbers = numbers(q, "r");
        boolean callback = action.equals("d") || (action.equals("price") && need(q, "type").equals("3"));
        if (action.equals("d")) {
            need(q, "p");
        }
        long total = 0;
        Vector lines = new Vector();
        for (int i = 0; i < numbers.size(); i++) {
            long rate = rate((String) numbers.elementAt(i)) + (callback ? CALLBACK_LEG : 0);
            total += rate;
            lines.addElement(numbers.elementAt(i) + ": " + money(rate));
        }
        if (action.equals("price")) {
            out.writeUTF(money(total) + " a minute");
            out.writeUTF((callback ? "Callback" : "Direct") + " to " + target + ", " + numbers.size() + " numbers");
            out.writeByte(lines.size());
            for (int i = 0; i < lines.size(); i++) {
                out.writeUTF((String) lines.elementAt(i));
            }
            return;
        }
        if (total > credit) {
            throw new Status(7);
        }
        credit -= total;
        orders++;
        String reference = "order-" + orders;
        lines.insertElementAt(action.equals("d") ? "Callback to " + target : "Access number " + accessNumber, 0);
        history.addElement(entry("Call " + now(), reference, "Price", money(total), lines));
        out.writeUTF(action.equals("d") ? money(total) + " a minute" : accessNumber);
        out.writeUTF(reference);
        out.writeByte(numbers.size());
        for (int i = 0; i < numbers.size(); i++) {
            out.writeUTF((String) numbers.elementAt(i));
            out.writeByte(registered.contains(numbers.elementAt(i)) ? 1 : 0);
        }
    }

    private static String[] entry(String header, String reference, String kind, String amount, Vector lines) {
        String[] item = new String[4 + lines.size()];
        item[0] = header;
        item[1] = reference;
        item[2] = kind;
        item[3] = amount;
        for (int i = 0; i < lines.size(); i++) {
            item[4 + i] = (String) lines.elementAt(i);
        }
        return item;
    }

    private void topUp(long amount, String source) {
        credit += amount;
        Vector lines = new Vector();
        lines.addElement(source);
        history.addElement(entry("Top-up " + now(), "top-up-" + (history.size() + 1), "Amount", money(amount), lines));
    }

    private String redeem(String code) throws Status {
        Long value = (Long) vouchers.remove(code);
        if (value == null) {
            throw new Status(14);
        }
        topUp(value.longValue(), "Voucher " + code);
        return money(value.longValue()) + " added, balance " + money(credit);
    }

    private static void writeVoucherType(DataOutputStream out, String title, String type, String[] amounts, String[][] fields) throws IOException {
        out.writeUTF(title);
        out.writeUTF(type);
        out.writeByte(amounts.length);
        for (int i = 0; i < amounts.length; i++) {
            out.writeUTF(amounts[i]);
        }
        out.writeByte(fields.length);
        for (int i = 0; i < fields.length; i++) {
            out.writeUTF(fields[i][0]);
            out.writeUTF(fields[i][1]);
            out.writeInt(Integer.parseInt(fields[i][2]));
        }
    }

    // undoes Support.process: hex, then each byte XORed with the key
    static String decode(String hex) throws Status {
        if (hex.length() % 2 != 0) {
            throw new Status(-3);
        }
        byte[] data = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
            }
        } catch (NumberFormatException e) {
            throw new Status(-3);
        }
        return new String(data);
    }

    // prefix0, prefix1, ... in order, a leading 00 written as +; at least one, each digits only
    private static Vector numbers(Hashtable q, String prefix) throws Status {
        Vector numbers = new Vector();
        for (int i = 0; q.containsKey(prefix + i); i++) {
            String number = ((String) q.get(prefix + i)).replace(" ", "");
            if (number.startsWith("00")) {
                number = "+" + number.substring(2);
            }
            if (!number.matches("\\+?[0-9]{4,}")) {
                throw new Status(-3);
            }
            numbers.addElement(number);
        }
        if (numbers.isEmpty()) {
            throw new Status(-3);
        }
        return numbers;
    }

    static long rate(String number) {
        String best = "";
        long rate = 0;
        for (int i = 0; i < TARIFFS.length; i++) {
            if (number.startsWith(TARIFFS[i][0]) && TARIFFS[i][0].length() >= best.length()) {
                best = TARIFFS[i][0];
                rate = Long.parseLong(TARIFFS[i][1]);
            }
        }
        return rate;
    }

    private static long whole(String number) throws Status {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            throw new Status(-3);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String money(long cents) {
        String fraction = String.valueOf(100 + cents % 100).substring(1);
        return new StringBuffer().append(cents / 100).append('.').append(fraction).append(" EUR").toString();
    }

    private static String need(Hashtable q, String name) throws Status {
        String value = (String) q.get(name);
        if (value == null || value.length() == 0) {
            throw new Status(-3);
        }
        return value;
    }
}
