import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// MainMidlet in MicroEmulator's Headless host, one per test JVM, against the stand-in service on a free port;
// driven as the emulator does when a soft key is pressed
public class Phone {

    static ServiceStub stub;
    static MainMidlet midlet;
    // the titles of the screens, in the order they were shown while the tests waited
    static final Vector seen = new Vector();

    /**
     * Synchronized with an early return, so the JVM runs one MIDlet even if several classes call
     * start.
     */
    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Port 0 takes a free port. Vouchers are given as "code:amount" pairs.
        stub = new ServiceStub(0, 5000, ServiceStub.ALL_FEATURES, "1111:1000,2222:500");
        // Set before the MIDlet starts. Support replaces it only when the Server-URL property is
        // present.
        MainMidlet.SERVER_URL = "http://127.0.0.1:" + stub.port() + "/api";
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
            }
        });
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // Up to 1000 polls of 20 ms, about 20 s.
        for (int i = 0; !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet); i++) {
            Assert.assertTrue("the MIDlet did not start", i < 1000);
            Thread.sleep(20);
        }
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        awaitStart();
    }

    // a new start of the MIDlet on the same record store, as after the phone closed it; true when it showed the help screen
    static boolean restart() throws Exception {
        idle();
        // Static state outlives the old MainMidlet, so the timestamps are cleared as for a new
        // start.
        MainMidlet.lastSupportCheck = -1L;
        MainMidlet.lastWarningTime = -1L;
        MainMidlet.lastRateTime = -1L;
        midlet = new MainMidlet();
        midlet.startApp();
        boolean help = awaitStart();
        // what the first request does when the service's features are not known
        midlet.checkSupport();
        return help;
    }

    // waits for the help screen or the main list after the splash; leaves the help screen for the main list
    private static boolean awaitStart() throws Exception {
        // Waits until Support exists, loadData has run and no worker is left.
        while (midlet.helper == null || !midlet.helper.loaded || midlet.workerCount > 0) {
            current();
        }
        boolean help = current() == midlet.helpForm;
        if (help) {
            press(midlet.startCommand, midlet.helpForm);
        }
        await(midlet.mainList);
        return help;
    }

    static Displayable current() throws InterruptedException {
        Thread.sleep(20);
        Displayable screen = midlet.display == null ? null : midlet.display.getCurrent();
        String title = screen == null ? null : screen.getTitle();
        // Only a change of title is added, so polling one screen records it once.
        if (title != null && (seen.isEmpty() || !title.equals(seen.lastElement()))) {
            seen.addElement(title);
        }
        return screen;
    }

    // the soft keys that the screen offers
    static Vector commands(Displayable screen) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(screen);
    }

    static void press(Command command, Displayable screen) throws Exception {
        // SELECT_COMMAND is implicit on a List and never in its command vector.
        Assert.assertTrue("no such command on " + screen.getTitle(), command == List.SELECT_COMMAND || commands(screen).contains(command));
        midlet.commandAction(command, screen);
    }

    static Displayable await(Displayable screen) throws Exception {
        for (int i = 0; current() != screen; i++) {
            // Up to 750 polls of at least 20 ms, about 15 s.
            Assert.assertTrue("not shown: " + (screen == null ? null : screen.getTitle()) + ", but: " + text(current()), i < 750);
        }
        return screen;
    }

    // waits until the screen shown holds the text, and answers all that it shows
    static String awaitText(String part) throws Exception {
        for (int i = 0; text(current()).indexOf(part) < 0; i++) {
            Assert.assertTrue("not shown: " + part + ", but: " + text(current()), i < 750);
        }
        return text(current());
    }

    static void idle() throws InterruptedException {
        while (midlet.workerCount > 0) {
            current();
        }
    }

    // the main list, as after the start
    static void home() throws Exception {
        idle();
        midlet.openMainMenu();
        await(midlet.mainList);
    }

    static String t(int id) {
        return midlet.helper.text(id);
    }

    static String text(Displayable screen) {
        StringBuffer text = new StringBuffer();
        if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                text.append(item.getLabel()).append(": ");
                if (item instanceof StringItem) {
                    text.append(((StringItem) item).getText());
                } else if (item instanceof TextField) {
                    text.append(((TextField) item).getString());
                } else if (item instanceof ChoiceGroup) {
                    ChoiceGroup choice = (ChoiceGroup) item;
                    for (int j = 0; j < choice.size(); j++) {
                        text.append(choice.getString(j)).append(choice.isSelected(j) ? " [x]" : "").append("; ");
                    }
                }
                text.append('\n');
            }
        } else if (screen instanceof List) {
            List list = (List) screen;
            for (int i = 0; i < list.size(); i++) {
                text.append(list.getString(i)).append('\n');
            }
        } else if (screen instanceof javax.microedition.lcdui.Alert) {
            text.append(((javax.microedition.lcdui.Alert) screen).getString());
        }
        // The title, a newline, then one line per item: Form items as "label: value", checked
        // choices marked " [x]".
        return screen == null ? "" : screen.getTitle() + "\n" + text;
    }

    static void select(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        Assert.fail("not in the list: " + label + "\n" + text(list));
    }

    static void type(int field, String number) {
        ((TextField) midlet.numberFields.elementAt(field)).setString(number);
    }

    // the new-call form from the main list, its number typed in
    static Displayable compose(String number) throws Exception {
        home();
        press(midlet.newCallCommand, midlet.mainList);
        type(0, number);
        return await(midlet.composeForm);
    }

    // an entry as the compose form builds it
    static String[][] numbers(String name, String[] numbers) {
        Vector list = new Vector();
        for (int i = 0; i < numbers.length; i++) {
            list.addElement(numbers[i]);
        }
        return midlet.buildEntry(name, "", list, "-1");
    }

    // a saved entry, as the compose form leaves it
    static String[][] saved(String name, String[] numbers) {
        String[][] entry = midlet.insertOrFind(midlet.savedEntries, numbers(name, numbers), midlet.priorityMode);
        midlet.saveState();
        return entry;
    }

    static String[][] entry(String name) {
        for (int i = 0; i < midlet.savedEntries.size(); i++) {
            String[][] entry = (String[][]) midlet.savedEntries.elementAt(i);
            if (entry[0][0].equals(name)) {
                return entry;
            }
        }
        return null;
    }

    // opens a setting from the options, picks a choice and saves it; answers what the options then show
    static String setOption(Command setting, int index) throws Exception {
        home();
        press(midlet.preferencesCommand, midlet.mainList);
        Displayable options = await(midlet.optionsForm);
        press(setting, options);
        // Some settings start a worker before their form shows, so this waits while the options
        // stay current.
        while (current() == options) {
            idle();
        }
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(index, true);
            }
        }
        press(midlet.okCommand, form);
        idle();
        // Some settings end on the log form, and Back returns to the options.
        if (current() == midlet.logForm) {
            press(midlet.backCommand, midlet.logForm);
        }
        return text(await(midlet.optionsForm));
    }

    static void advanced(boolean on) {
        midlet.advancedMode = (byte) (on ? 1 : 0);
        // Commands depend on advanced mode, so the features are refreshed after it changes.
        midlet.refreshFeatures();
    }
}
