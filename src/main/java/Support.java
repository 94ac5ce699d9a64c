/*
 * Holds the MIDlet's shared support state. It loads the saved language and reset setting from
 * record 1 of the store "cell_cabar", and it fills a 256-slot string table from a UTF-8 resource.
 * It also offers helpers for form POST requests, URL encoding, byte masking to hex, and record
 * reads and writes. The constructor ends by calling applyLanguage, and persist writes the same
 * two-int record the constructor reads: languageIndex, then resetCode. post samples memory and
 * reports failures through the static errorCode instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class Support {

    // the language codes, in the order of the language choice (texts 244, 240, 211, 225, 226)
    public static String[] languageChoiceCodes = {"en", "de", "fr", "es", "it"};
    /**
     * The last failure seen by post: the HTTP status when it is not 200, or -1 when the request
     * threw. Nothing here resets it, so it keeps the latest failure.
     */
    public static int errorCode = 0;
    public static long totalMemory = 0L;
    public static long freeMemory = 0L;
    /**
     * The peaks start at 0 and at Long.MAX_VALUE, so the first sampleMemory call replaces both;
     * peakFree tracks the lowest free memory seen.
     */
    public static long peakTotal = 0L;
    public static long peakFree = Long.MAX_VALUE;
    // the languages whose string tables ship in /lang
    public String[] languageCodes = {"en", "de", "fr", "es", "it"};
    /**
     * Indexes both languageCodes and languageChoiceCodes, and is saved as the first int of record
     * 1.
     */
    public int languageIndex = 0;
    // 0 wipes the store "cell_cabar" at the next start
    public int resetCode = 0;
    // the secret shared with the service for voucher values
    public byte[] key = {(byte) 0x4b, (byte) 0x1d, (byte) 0x62, (byte) 0x37, (byte) 0x58};
    /**
     * Set by loadData once the start-up work is done; the start-up wait in the tests polls it.
     */
    public boolean loaded = false;
    public Displayable homeScreen;
    private MainMidlet midlet;
    /**
     * Indexed by text id, so ids run from 0 to 255; slots that were never filled read back as ""
     * through text().
     */
    private String[] texts = new String[256];

    public Support(MainMidlet midlet) {
        this.midlet = midlet;
        // A Server-URL application property, when present, replaces the static SERVER_URL for all
        // later requests.
        String url = midlet.getAppProperty("Server-URL");
        if (url != null) {
            MainMidlet.SERVER_URL = url;
        }
        // A missing store or record makes loadRecord return null, which leaves languageIndex at 0
        // and resetCode at 0.
        byte[] record = loadRecord("cell_cabar", (byte) 1);
        if (record != null) {
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(record));
            try {
                // Reads in the same order persist writes; a record cut short stops at the
                // IOException and keeps whatever was already read.
                this.languageIndex = dataStream.readInt();
                this.resetCode = dataStream.readInt();
            } catch (IOException e) {
            }
        }
        // resetCode 0 means either a first start or a requested wipe. The whole store is deleted,
        // not just this record, and then 1 is written back so the next start keeps its data.
        if (this.resetCode == 0) {
            try {
                RecordStore.deleteRecordStore("cell_cabar");
            } catch (Exception e) {
            }
            this.resetCode = 1;
            persist();
        }
        applyLanguage(this.languageIndex);
    }

    /**
     * Returns "" instead of null for ids that have no text in the current language.
     */
    public String text(int id) {
        String text = this.texts[id];
        return text == null ? "" : text;
    }

    // reads /lang/<code>.txt: UTF-8, one "id=text" line a string, "\n" for a line break
    public void applyLanguage(int index) {
        // A fresh table replaces texts at the end, so ids missing from the new language read as ""
        // instead of keeping the old language's text.
        String[] table = new String[256];
        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/lang/").append(this.languageCodes[index]).append(".txt").toString());
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // A backslash escapes the next character: "n" becomes a line break and any other
                // character is kept, so a doubled backslash gives one backslash.
                if (c == '\\') {
                    c = reader.read();
                    line.append(c == 'n' ? '\n' : (char) c);
                } else if (c == '\n' || c < 0) {
                    String text = line.toString();
                    int split = text.indexOf('=');
                    if (split > 0) {
                        table[Integer.parseInt(text.substring(0, split))] = text.substring(split + 1);
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c >= 0);
            reader.close();
        } catch (IOException e) {
        }
        // After an IOException, the lines read so far still take effect.
        this.texts = table;
    }

    /**
     * Writes languageIndex and then resetCode as two big-endian ints into record 1, the layout the
     * constructor reads back.
     */
    public void persist() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeInt(this.languageIndex);
            dataStream.writeInt(this.resetCode);
            dataStream.close();
        } catch (IOException e) {
        }
        saveRecord("cell_cabar", (byte) 1, byteStream.toByteArray());
    }

    // each byte XORed with the key, the key repeated, as lowercase hex
    public String process(byte[] key, byte[] data) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // OR with 0x100 forces three hex digits, so substring(1) always keeps two. Example:
            // 0x0f ^ 0x03 = 0x0c becomes "10c", then "0c". The key index wraps with i %
            // key.length, so with a key of length 5, data bytes 0 and 5 use the same key byte.
            out.append(Integer.toHexString(((data[i] ^ key[i % key.length]) & 0xff) | 0x100).substring(1));
        }
        return out.toString();
    }

    /**
     * Returns the reply body, or null with errorCode set, and the finally block closes the
     * connection in every case. The body is sent as form-urlencoded, so the values in the query
     * must already be encoded, as urlEncode does.
     */
    public byte[] post(String url, StringBuffer query) {
        sampleMemory();
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] body = query.toString().getBytes();
            // Content-Length is the byte count of the encoded body, not the character count.
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                errorCode = status;
                return null;
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            // Reads in 512-byte chunks until read stops returning bytes, so a reply of any length
            // is collected.
            while ((count = in.read(buffer)) > 0) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toByteArray();
        } catch (Exception e) {
            errorCode = -1;
            return null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // UTF-8; letters, digits and -_.* as they are, space as +, every other byte %XX
    public static String urlEncode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (IOException e) {
            // Falls back to the platform encoding only when UTF-8 is reported as unsupported.
            bytes = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the negative Java bytes of multibyte characters into 128 to
            // 255, so they take the %XX branch. Example: "a b/é" encodes as "a+b%2F%C3%A9".
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append(Integer.toHexString(b | 0x100).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }

    private static void sampleMemory() {
        Runtime runtime = Runtime.getRuntime();
        totalMemory = runtime.totalMemory();
        freeMemory = runtime.freeMemory();
        peakTotal = Math.max(peakTotal, totalMemory);
        peakFree = Math.min(peakFree, freeMemory);
    }

    // runs once, after the splash
    public void loadData() {
        // Takes a memory sample so the statistics have values before any request, and sets loaded
        // before the main menu opens.
        sampleMemory();
        this.loaded = true;
        this.midlet.openMainMenu();
    }

    /**
     * Opens without creating, so a missing store throws and the method returns null; the store is
     * closed whatever happens.
     */
    public static byte[] loadRecord(String store, byte id) {
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(store, false);
            return records.getRecord(id);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (records != null) {
                    records.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void saveRecord(String store, byte id, byte[] data) {
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(store, true);
            // Record ids start at 1, and setRecord needs an id that already exists, so empty
            // records are added until the id exists. Example: in a new store, saving id 1 adds one
            // empty record (the next id becomes 2) and then overwrites it.
            while (records.getNextRecordID() <= id) {
                records.addRecord(null, 0, 0);
            }
            records.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            try {
                if (records != null) {
                    records.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
}
