/*
 * JUnit tests that start one phone for the whole class and then check the midlet's rules: when two
 * spellings are one number, how entries sort in each mode, how short numbers and empty forms are
 * refused, the message for each status, clearing of saved access numbers, HTTP failures and URL
 * encoding. All tests share the inherited midlet and stub. A test that points the static
 * MainMidlet.SERVER_URL elsewhere sets it back at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// the rules that the jobs rest on
public class RulesTest extends Phone {

    /**
     * Runs once before any test, so every test works on the same midlet and stub state.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void theSameNumberWrittenTwoWaysIsOneEntry() {
        // A leading 00 and a leading + give the same number, but a change in the last digit does
        // not.
        assertTrue(midlet.sameSuffix("004930123456", "+4930123456"));
        assertFalse(midlet.sameSuffix("+4930123456", "+4930123457"));
        String[][] pair = numbers("", new String[] {"+4930123456", "+33111111112"});
        // matchesEntry ignores the order of the numbers, but a one-number list does not match the
        // two-number entry.
        assertTrue(midlet.matchesEntry(pair, numbers("", new String[] {"0033111111112", "004930123456"})));
        assertFalse(midlet.matchesEntry(pair, numbers("", new String[] {"+4930123456"})));
        String[][] kept = saved("Twice", new String[] {"+4930123456"});
        int size = midlet.savedEntries.size();
        // insertOrFind returns the array already saved (the same object), and the size check shows
        // nothing was added.
        assertSame(kept, midlet.insertOrFind(midlet.savedEntries, numbers("", new String[] {"004930123456"}), midlet.priorityMode));
        assertEquals(size, midlet.savedEntries.size());
    }

    @Test
    public void entriesSortByNameOrGroupsFirstOrSingleNumbersFirst() {
        String[][] single = numbers("Bob", new String[] {"+4930111111"});
        String[][] group = numbers("carl", new String[] {"+4930222222", "+4930333333"});
        String[][] unnamed = numbers("", new String[] {"+4930444444"});
        // The third argument picks the mode. In mode 3 names sort alphabetically with the unnamed
        // entry first, in mode 1 groups come first and in mode 2 single numbers come first.
        assertTrue(midlet.compareEntries(single, group, 3) < 0);
        assertTrue(midlet.compareEntries(unnamed, single, 3) < 0);
        assertTrue(midlet.compareEntries(group, single, 1) < 0);
        assertTrue(midlet.compareEntries(single, group, 1) > 0);
        assertTrue(midlet.compareEntries(single, group, 2) < 0);
        assertTrue(midlet.compareEntries(group, single, 2) > 0);
        assertTrue(midlet.compareEntries(unnamed, single, 1) < 0);
    }

    @Test
    public void aTooShortNumberAndAnEmptyFormAreRefused() throws Exception {
        // The refusal shows "00491234" as "+491234", so the 00 is rewritten as + before the length
        // check.
        press(midlet.sendCommand, compose("00491234"));
        String log = text(await(midlet.logForm));
        assertTrue(log, log.indexOf(t(101) + " (+491234)") >= 0);
        assertTrue(log, log.indexOf("0 " + t(39)) >= 0);
        // An empty field 0 gives the same "0" line but no message 101, so an empty form is refused
        // without the too-short message.
        type(0, "");
        press(midlet.okCommand, midlet.composeForm);
        log = text(await(midlet.logForm));
        assertTrue(log, log.indexOf("0 " + t(39)) >= 0);
        assertTrue(log, log.indexOf(t(101)) < 0);
    }

    @Test
    public void eachStatusHasItsMessage() {
        // handleStatus writes into the log form, so the form must exist first.
        midlet.createLogForm();
        assertTrue(midlet.handleStatus((short) 0, (byte) 0));
        assertEquals(0, midlet.logForm.size());
        short[] statuses = {1, 7, 13, 14, -2, -3, 99};
        int[] messages = {174, 35, 10, 106, 66, 107, 21};
        for (int i = 0; i < statuses.length; i++) {
            assertFalse(midlet.handleStatus(statuses[i], (byte) 0));
            // Reads line i+1 and drops its first six characters, so each failing status adds one
            // line; for example, status 7 must read t(35) + " (7)".
            assertEquals(t(messages[i]) + " (" + statuses[i] + ")", text(midlet.logForm).split("\n")[i + 1].substring(6));
        }
    }

    @Test
    public void aNewAccessNumberClearsTheSavedOnes() throws Exception {
        String[][] entry = saved("Access", new String[] {"+4930123999"});
        entry[1][0] = stub.accessNumber;
        // The stub's next reply sets flag bit 1, and the midlet must then empty the saved access
        // number.
        stub.changeAccessNumber("+4930555200");
        press(midlet.balanceCommand, MainMidletTest.credit());
        awaitText(t(94));
        assertEquals("", entry[1][0]);
    }

    @Test
    public void aServiceThatDoesNotAnswerShowsTheErrorCode() throws Exception {
        String url = MainMidlet.SERVER_URL;
        // A port bound and then closed has no listener, so the request fails and the midlet shows
        // code -1.
        ServerSocket closed = new ServerSocket(0);
        MainMidlet.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        closed.close();
        press(midlet.balanceCommand, MainMidletTest.credit());
        awaitText(t(142) + " (-1)");
        // With no contexts, the JDK HttpServer answers every path with 404.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.start();
        MainMidlet.SERVER_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/api";
        press(midlet.balanceCommand, MainMidletTest.credit());
        awaitText(t(142) + " (404)");
        empty.stop(0);
        MainMidlet.SERVER_URL = url;
    }

    @Test
    public void urlEncodeKeepsOnlyTheSafeCharacters() {
        // A space becomes +, & and = are percent-encoded, é becomes its UTF-8 bytes and ~ becomes
        // %7E, while letters, digits, *, - , _ and . are kept.
        assertEquals("a+b%26c%3D%C3%A9*-_.%7E09", Support.urlEncode("a b&c=\u00e9*-_.~09"));
    }
}
