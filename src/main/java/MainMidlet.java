/*
 * Runs a client for a calling service on a MIDP phone: it keeps saved number groups (entries) and
 * a call history, builds every LCDUI screen and posts queries to one HTTP endpoint through the
 * Support helper. User commands arrive in commandAction, which either switches screens or passes
 * an action number to startTask; run then dispatches that number to one network routine on a new
 * thread. Each routine shows a fresh log form, posts a query and checks the three-byte status
 * header before parsing the rest with DataInputStream. Back navigation uses screenStack:
 * showScreen pushes the screen being left and goBack pops it, so routines trim the stack with
 * popScreen. Settings, entries and history share one record written by saveState and read by
 * loadState, so any change must be followed by saveState to survive a restart.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * An entry is a String[4][]: [0][0] name, [1][0] callback number given by the server, [2] the
 * dialled numbers, [3][0] a millisecond timestamp. A history item wraps one of the same entry
 * arrays with its time in seconds.
 */
public class MainMidlet extends MIDlet implements Runnable, CommandListener {

    /**
     * Every query in this class is posted here through helper.post; the field is static and not
     * final, so changing it redirects all requests.
     */
    public static String SERVER_URL = "http://203.0.113.10/httpapi/worldcall.php";
    // text inputs
    public TextBox messageBox;
    public TextField nameField;
    public TextField targetField;
    public TextField labelField;
    public TextField phoneField;
    public TextField voucherField;
    /**
     * Built by createVoucherTypeForm with one field per entry in the selected voucher type's field
     * array and in the same order; submitVoucherTopUp pairs them by index.
     */
    public TextField[] voucherFields;
    // choices
    public ChoiceGroup modeChoice;
    public ChoiceGroup priorityChoice;
    public ChoiceGroup routeChoice;
    public ChoiceGroup featureChoice;
    public ChoiceGroup amountChoice;
    public ChoiceGroup languageChoice;
    public ChoiceGroup accessNumberChoice;
    public ChoiceGroup advancedChoice;
    public ChoiceGroup announceChoice;
    public ChoiceGroup severalNumbersChoice;
    // lists
    public List historyList;
    public List mainList;
    public List selectList;
    public List providerList;
    public List alternateList;
    public List voucherTypeList;
    // commands
    public Command nextCommand;
    public Command cancelCommand;
    public Command selectCommand;
    public Command startCommand;
    public Command backCommand;
    public Command addItemCommand;
    public Command exitCommand;
    public Command homeCommand;
    public Command addFieldCommand;
    public Command deleteCommand;
    public Command okCommand;
    public Command helpCommand;
    public Command statsCommand;
    public Command registerCommand;
    public Command newCallCommand;
    public Command sendCommand;
    public Command confirmCommand;
    public Command shareCommand;
    public Command transferCommand;
    public Command renameCommand;
    public Command viewCommand;
    public Command ordersCommand;
    public Command balanceCommand;
    public Command purchaseCommand;
    public Command priceCommand;
    public Command mainCommand;
    public Command historyCommand;
    public Command supportCommand;
    public Command pickContactCommand;
    public Command preferencesCommand;
    public Command creditCommand;
    public Command checkCommand;
    public Command joinCommand;
    public Command modeCommand;
    public Command routeSettingCommand;
    public Command prioritySettingCommand;
    public Command languageCommand;
    public Command accessNumberSettingCommand;
    public Command infoCommand;
    public Command advancedSettingCommand;
    public Command groupCallCommand;
    public Command announceCommand;
    public Command addVoucherCommand;
    public Command wipeCommand;
    public Command editNumbersCommand;
    public Command plansCommand;
    public Command severalNumbersCommand;
    public Command messageCommand;
    // forms
    public Form homeForm;
    public Form logForm;
    public Form composeForm;
    public Form statsForm;
    public Form helpForm;
    public Form newNumberForm;
    public Form nameInputForm;
    public Form targetForm;
    public Form labelForm;
    public Form detailForm;
    public Form resultForm;
    public Form ordersForm;
    public Form confirmForm;
    public Form optionsForm;
    public Form featuresForm;
    public Form creditForm;
    public Form amountForm;
    public Form sharingForm;
    public Form modeForm;
    public Form routeSettingForm;
    public Form prioritySettingForm;
    public Form languageSettingForm;
    public Form accessNumberSettingForm;
    public Form advancedSettingForm;
    public Form infoForm;
    public Form announceSettingForm;
    public Form addVoucherForm;
    public Form confirmSendForm;
    public Form rateForm;
    public Form severalNumbersSettingForm;
    public Form errorForm;
    public Form firstUseForm;
    public Form secondUseForm;
    public Form voucherTypeForm;
    // state
    public Display display;
    /**
     * Back stack. showScreen pushes the screen being left and goBack shows the top then removes
     * it. Many routines replace it with a new Vector holding mainList so that Back lands on the
     * main list.
     */
    public Vector screenStack = new Vector();
    /**
     * Filled by fetchVoucherTypes; each Vector holds the title, the type code, a String[] of
     * amounts and a Vector[] of fields, each field being label, parameter name and Integer text
     * constraints.
     */
    public Vector[] voucherTypes;
    public Displayable currentScreen = null;
    public Displayable previousScreen = null;
    /**
     * Index 0 is shown for entries with one number and index 1 for entries with several, per
     * entryIcon; a slot is null when its image resource cannot load.
     */
    public Image[] icons;
    /**
     * The number TextFields of composeForm in display order; addNumberField replaces this vector
     * whenever composeForm is rebuilt.
     */
    public Vector numberFields;
    /**
     * Oldest first; historyList shows it newest first, so a list row i maps to element size - 1 -
     * i.
     */
    public Vector historyEntries;
    /**
     * Numbers waiting for registration by action 7, filled from an order response or typed on
     * newNumberForm.
     */
    public Vector pendingNumbers;
    /**
     * Kept in the order insertSorted produces; the lists read it from the end, so the displayed
     * order is the reverse of the vector.
     */
    public Vector savedEntries;
    /**
     * Parallel to providerCodes and to the rows of providerList; each string holds the amounts of
     * one provider separated by ';'.
     */
    public Vector providerAmounts;
    public Vector providerCodes;
    public String targetNumber = "";
    /**
     * Null when the selection came from the main list; the detail form shows a time and delete
     * removes a single history item only when it is set.
     */
    public String[][][] selectedHistoryEntry;
    /**
     * Arrays are changed in place, so edits to the selected entry also show in savedEntries and in
     * every history item that wraps the same array.
     */
    public String[][] selectedEntry;
    /**
     * Handoff slot between startTask and run; -1 means the worker thread has taken the action.
     */
    public int pendingAction = -1;
    /**
     * Bit set from the support response or the features form. Bit 1 adds the order commands, bit 2
     * with one number and bit 4 with several make isDirectCall true, bit 8 adds share and
     * transfer, bit 16 offers number registration, 32 switches purchase to providers, 64 and 128
     * add check and join, 256 the access number setting, 512 the announce setting, 1024 the
     * voucher command.
     */
    public int featureFlags = 1;
    /**
     * Sort mode for compareEntries: 3 orders by name only, 2 lists single-number entries before
     * multi-number ones and 1 the reverse.
     */
    public int priorityMode = 3;
    /**
     * Sent as the p parameter of a callback order; the route form changes it only when feature bit
     * 1 is set.
     */
    public int routeMode = 1;
    /**
     * Tells the selectList handler which field receives the picked number: 0 the compose fields, 1
     * targetField, 2 phoneField.
     */
    public int contactTarget = 0;
    /**
     * Decides what OK on composeForm does: 0 stores the typed numbers as an entry, 1 replaces the
     * numbers of selectedEntry.
     */
    public int formMode = 0;
    /**
     * Incremented by startTask before each worker starts and decremented by run when the action
     * ends, both under the object lock.
     */
    public int workerCount = 0;
    /**
     * Persisted bits: 1 the help screen has been shown once, 2 and 4 the first-use and second-use
     * forms have been accepted.
     */
    public int unlockFlags = 0;
    /**
     * Persisted as a short from record version 6 on; version 5 records hold it as one byte.
     */
    public short extraFlags = 0;
    public byte severalNumbersMode = 0;
    public byte announceMode = 1;
    public byte advancedMode = 0;
    public byte callMode = 0;
    public byte accessNumberMode = 0;
    /**
     * When set, order and price queries send targetNumber in place of "SELF" and the registration
     * prompt after an order is skipped.
     */
    public boolean sendingToOthers = false;
    /**
     * Set when the action works on an existing saved entry rather than numbers just typed on
     * composeForm.
     */
    public boolean editingSelected = false;
    /**
     * Set by orderCall for direct or access-number calls so that dialing follows once registration
     * is confirmed or cancelled.
     */
    public boolean sentDirectly = false;
    public boolean storageLoaded = false;
    /**
     * Cleared at the start of each commandAction and set only by the main list's check command;
     * checkConfirmation keeps the back stack when it is set.
     */
    public boolean checkFromMainList = false;
    /**
     * Guards the three-second splash wait in runStartup; read and set under the object lock.
     */
    public boolean splashShown = false;
    /**
     * Guards the single helper.loadData call in runStartup; read and set under the object lock.
     */
    public boolean languageChanged = false;
    /**
     * A language sync with the server is still owed; sendRequest calls syncLanguage before each
     * request while it is true.
     */
    public boolean rateEnabled = false;
    /**
     * Copied from bit 2 of each response's flag byte; maybeShowRate only prompts while it is set.
     */
    public Support helper;
    /**
     * Millisecond times of the last support check, size warning and rate prompt; -1 means never,
     * and all three are persisted by saveState.
     */
    public static long lastSupportCheck = -1L;
    public static long lastWarningTime = -1L;
    public static long lastRateTime = -1L;

    /**
     * Both vectors exist before loadState runs; loadState replaces savedEntries and appends to
     * historyEntries.
     */
    public MainMidlet() {
        this.historyEntries = new Vector();
        this.savedEntries = new Vector();
    }

    /**
     * The null check covers calls before startApp has fetched the Display. Passing null to
     * showScreen asks MIDP to move the application to the background, after pushing the current
     * screen.
     */
    public final void goHome() {
        if (this.display != null) {
            showScreen(null);
        }
    }

    /**
     * Nothing is written here, so any state not yet stored by saveState is not kept on exit.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void pauseApp() {
    }

    /**
     * The first call builds everything: helper must exist before loadState and buildUi, and state
     * must be loaded before buildUi because the lists and their commands come from savedEntries
     * and featureFlags. Later calls resume: once the helper reports loaded, the last screen is
     * restored, or the back stack is used when none is current; otherwise the home form comes
     * back.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.helper = new Support(this);
            loadState();
            buildUi();
            startTask(0);
            return;
        }
        if (this.helper.loaded) {
            if (this.currentScreen == null) {
                goBack();
                return;
            } else {
                this.display.setCurrent(this.currentScreen);
                return;
            }
        }
        this.display.setCurrent(this.helper.homeScreen);
    }

    /**
     * Rebuilds both lists and starts a new back stack. On the very first run, bit 1 of unlockFlags
     * is set and saved, and the help form is shown with its back command swapped for start;
     * mainList sits on the stack so start's goBack reaches the main list.
     */
    public final void openMainMenu() {
        refreshHistoryList();
        refreshSavedList();
        this.screenStack = new Vector();
        if ((this.unlockFlags & 1) == 0) {
            this.unlockFlags |= 1;
            saveState();
            this.helpForm.removeCommand(this.backCommand);
            this.helpForm.addCommand(this.startCommand);
            showScreen(this.helpForm);
            this.screenStack.addElement(this.mainList);
            return;
        }
        showScreen(this.mainList);
    }

    /**
     * Synchronized with run. The loop waits until the new thread has copied pendingAction and
     * reset it to -1, so a second call cannot overwrite an action not yet taken; wait releases the
     * lock so run can enter its own synchronized block. orderCall and registerNumbers call this
     * from a worker thread too.
     */
    public final synchronized void startTask(int action) {
        this.pendingAction = action;
        Thread thread = new Thread(this);
        this.workerCount++;
        thread.start();
        // the new thread takes the action before another task may be started
        while (this.pendingAction != -1) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Takes the action and clears the slot under the lock, and notifyAll wakes the startTask
     * caller. Numbers with no case, such as 1, 2 or 18 to 21, just end the thread.
     */
    public final void run() {
        int action;
        synchronized (this) {
            action = this.pendingAction;
            this.pendingAction = -1;
            notifyAll();
        }
        switch (action) {
            case 0:
                runStartup();
                break;
            case 3:
                orderCall();
                break;
            case 4:
                fetchBalance();
                break;
            case 5:
                fetchOrders();
                break;
            case 6:
                fetchPlans();
                break;
            case 7:
                registerNumbers();
                break;
            case 8:
                fetchPrice();
                break;
            case 9:
                dialNumber();
                break;
            case 10:
                checkSupport();
                break;
            case 11:
                fetchProviders();
                break;
            case 12:
                payBill();
                break;
            case 13:
                checkConfirmation();
                break;
            case 14:
                joinNetwork();
                break;
            case 15:
                changeCallMode();
                break;
            case 16:
                submitVoucher();
                break;
            case 17:
                changeAnnounceMode();
                break;
            case 22:
                fetchVoucherTypes();
                break;
            case 23:
                submitVoucherTopUp();
                break;
            default:
                break;
        }
        synchronized (this) {
            this.workerCount--;
        }
    }

    /**
     * Runs checkSupport first when more than 86,400,000 ms (one day) separate now and the last
     * check, in either direction; at start lastSupportCheck is -1, so the first request always
     * checks. A failed check returns null, which checkResponse reports as an error. A pending
     * language change is synced before the main post.
     */
    public final byte[] sendRequest(StringBuffer query) {
        boolean fresh = true;
        if (Math.abs(System.currentTimeMillis() - lastSupportCheck) > 86400000L) {
            fresh = checkSupport();
        }
        if (fresh) {
            if (this.languageChanged) {
                syncLanguage();
            }
            return this.helper.post(SERVER_URL, query);
        }
        return null;
    }

    /**
     * Every response starts with a big-endian two-byte status and one flag byte. Null or empty
     * input logs text 142 with the helper's error code; one or two bytes log text 21 with code 16.
     * Example: bytes 0, 0, 2 give status 0 and flags 2, so the call succeeds and rateEnabled is
     * set.
     */
    public final boolean checkResponse(byte[] response) {
        if (response == null || response.length <= 0) {
            this.logForm.append(new StringBuffer().append(this.helper.text(142)).append(" ").append("(").append(Support.errorCode).append(")").toString());
            return false;
        } else if (response.length > 2) {
            return handleStatus((short) ((response[0] << 8) | response[1]), response[2]);
        } else {
            this.logForm.append(new StringBuffer().append(this.helper.text(21)).append(" ").append("(").append(16).append(")").toString());
            return false;
        }
    }

    /**
     * Only status 0 succeeds; the other listed codes choose a message and any unknown code keeps
     * message 21. The flags are applied even on failure.
     */
    public final boolean handleStatus(short status, byte flags) {
        boolean success = false;
        int messageId = 21;
        switch (status) {
            case -3:
                messageId = 107;
                break;
            case -2:
                messageId = 66;
                break;
            case 0:
                success = true;
                messageId = 197;
                break;
            case 1:
                messageId = 174;
                break;
            case 7:
                messageId = 35;
                break;
            case 13:
                messageId = 10;
                break;
            case 14:
                messageId = 106;
                break;
            default:
                break;
        }
        // Flag bit 1 blanks the callback number of every saved entry and persists that, so later
        // orders must fetch new ones from the server.
        if ((flags & 1) != 0) {
            int current = this.savedEntries.size();
            while (true) {
                current--;
                if (current < 0) {
                    break;
                }
                ((String[][]) this.savedEntries.elementAt(current))[1][0] = "";
            }
            saveState();
        }
        // Cleared whenever bit 2 is absent, so the latest response alone decides whether the rate
        // prompt may appear.
        this.rateEnabled = (flags & 2) != 0;
        if (!success) {
            this.logForm.append(new StringBuffer().append(this.helper.text(messageId)).append(" ").append("(").append(String.valueOf(status)).append(")").toString());
        }
        return success;
    }

    /**
     * Started as action 0 by startApp and again by the home form's start command. The splash wait
     * and the helper load each happen once; the flags are set inside synchronized blocks so two
     * startup threads cannot both pass.
     */
    public final void runStartup() {
        showScreen(this.homeForm);
        boolean first = false;
        synchronized (this) {
            if (!this.splashShown) {
                first = true;
                this.splashShown = true;
            }
        }
        if (first) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
        }
        boolean second = false;
        synchronized (this) {
            if (!this.storageLoaded) {
                second = true;
                this.storageLoaded = true;
            }
        }
        if (second) {
            this.helper.loadData();
        }
    }

    /**
     * Action 4. After the header the response carries two UTF strings shown together on
     * resultForm. A parse error logs text 122.
     */
    public final void fetchBalance() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(8)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=b");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    createResultForm(new StringBuffer().append(dataStream.readUTF()).append(" \n").append(dataStream.readUTF()).toString());
                    // showScreen pushed logForm; removing it makes Back on the result form skip
                    // the log and return to the screen before it.
                    showScreen(this.resultForm);
                    popScreen();
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(122));
            }
        }
    }

    /**
     * Action 5. c=10 is sent with the query; readOrders appends each order to ordersForm, and the
     * log form is dropped from the stack as in fetchBalance.
     */
    public final void fetchOrders() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(108)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=u");
        query.append("&c=10");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    createOrdersForm();
                    readOrders(dataStream);
                    showScreen(this.ordersForm);
                    popScreen();
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(81));
            }
        }
    }

    /**
     * Action 13. An extra byte after the header gives the result: 0 logs text 10, any other value
     * or a missing byte logs text 197. When bit 16 is set and numbers wait for registration, the
     * confirm form is offered.
     */
    public final void checkConfirmation() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(70)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=cc");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    byte result;
                    dataStream.readShort();
                    dataStream.readByte();
                    try {
                        result = dataStream.readByte();
                    } catch (Exception e) {
                        result = 1;
                    }
                    if (result == 0) {
                        this.logForm.append(this.helper.text(10));
                    } else {
                        this.logForm.append(this.helper.text(197));
                    }
                    if ((this.featureFlags & 16) != 0 && this.pendingNumbers != null && this.pendingNumbers.size() > 0) {
                        createConfirmForm();
                        showScreen(this.confirmForm);
                    }
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(21));
            }
        }
        // Started from the sharing form, the stack holds the sharing form and the order's log on
        // top; popping both sends Back to the screen the order began on. Started from the main
        // list, the stack is kept.
        if (!this.checkFromMainList) {
            popScreen();
            popScreen();
        }
    }

    /**
     * Action 14; only the status header is checked and text 197 is logged on success.
     */
    public final void joinNetwork() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(54)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=join");
        if (checkResponse(sendRequest(query))) {
            this.logForm.append(this.helper.text(197));
        }
    }

    /**
     * Action 6. Two UTF strings follow the header and are framed by texts 25 and 133. delete(0)
     * removes the progress line so the log shows only the result.
     */
    public final void fetchPlans() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(59)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=p");
        query.append("&s=1");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    String text = new StringBuffer().append(this.helper.text(25)).append(" \n").append(" \n").append(dataStream.readUTF()).append(" \n").append(" \n").append(this.helper.text(133)).append(" ").append(dataStream.readUTF()).toString();
                    this.logForm.delete(0);
                    this.logForm.append(text);
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(81));
            }
        }
    }

    /**
     * Action 11. With one or more providers the list is shown and the log removed from the stack;
     * an empty list falls back to fetchPlans on this same thread, which opens its own log form.
     */
    public final void fetchProviders() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(91)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=pr");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    if (readProviders(dataStream)) {
                        showScreen(this.providerList);
                        popScreen();
                    } else {
                        fetchPlans();
                    }
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(21));
            }
        }
    }

    /**
     * Action 12. The two pops remove amountForm and providerList, which showScreen left on the
     * stack, so Back from the log goes to the screen before the provider list. The provider code
     * comes from providerList's current row and the amount from amountChoice, which
     * createVoucherTypeForm also rebuilds, so whichever form was built last supplies it.
     */
    public final void payBill() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(89)).append(" \n").toString());
        showScreen(this.logForm);
        popScreen();
        popScreen();
        StringBuffer query = new StringBuffer();
        query.append("a=pp");
        query.append(new StringBuffer().append("&cc=").append((String) this.providerCodes.elementAt(this.providerList.getSelectedIndex())).toString());
        query.append(new StringBuffer().append("&am=").append(Support.urlEncode(this.amountChoice.getString(this.amountChoice.getSelectedIndex()))).toString());
        if (checkResponse(sendRequest(query))) {
            this.logForm.append(this.helper.text(36));
        }
    }

    /**
     * Dials the callback number the server assigned to the selected entry.
     */
    public final void dialNumber() {
        dial(this.selectedEntry[1][0]);
    }

    /**
     * System.gc frees memory before the platform call. In MIDP a true result from platformRequest
     * means the MIDlet must exit before the call can proceed, hence notifyDestroyed. A failure is
     * shown in an alert that stays until dismissed and then returns to the current screen.
     */
    public final void dial(String number) {
        System.gc();
        try {
            if (platformRequest(new StringBuffer().append("tel:").append(number).toString())) {
                notifyDestroyed();
            }
        } catch (Exception e) {
            Alert alert = new Alert(this.helper.text(188), e.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            this.display.setCurrent(alert, this.currentScreen);
        }
    }

    /**
     * Action 15. Posts straight through helper.post, skipping the daily support check and language
     * sync of sendRequest. Choice index 0 sends type 3 and any other index sends 1; callMode is
     * stored only on success.
     */
    public final void changeCallMode() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(199)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=tc");
        query.append(new StringBuffer().append("&type=").append(this.modeChoice.getSelectedIndex() != 0 ? 1 : 3).toString());
        if (checkResponse(this.helper.post(SERVER_URL, query))) {
            this.callMode = (byte) this.modeChoice.getSelectedIndex();
            saveState();
            this.logForm.append(this.helper.text(197));
        }
        // The stack holds the mode form and the old options form; both are dropped and a rebuilt
        // options form is pushed so Back from the log shows the new setting.
        popScreen();
        popScreen();
        createOptionsForm();
        this.screenStack.addElement(this.optionsForm);
    }

    /**
     * Action 17. Same flow as changeCallMode, but the choice index is sent unchanged as type and
     * stored in announceMode.
     */
    public final void changeAnnounceMode() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(199)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=tvr");
        query.append(new StringBuffer().append("&type=").append(this.announceChoice.getSelectedIndex()).toString());
        if (checkResponse(this.helper.post(SERVER_URL, query))) {
            this.announceMode = (byte) this.announceChoice.getSelectedIndex();
            saveState();
            this.logForm.append(this.helper.text(197));
        }
        // Drops the announce form and the old options form so Back reaches a rebuilt options form.
        popScreen();
        popScreen();
        createOptionsForm();
        this.screenStack.addElement(this.optionsForm);
    }

    /**
     * Action 16. Sends the typed code URL-encoded as c and logs text 67 with the UTF message after
     * the header.
     */
    public final void submitVoucher() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(196)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=uv");
        query.append(new StringBuffer().append("&c=").append(Support.urlEncode(this.voucherField.getString())).toString());
        byte[] response = this.helper.post(SERVER_URL, query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    // Removes the voucher form pushed when the log was shown, so Back returns to
                    // the credit form.
                    popScreen();
                    dataStream.readShort();
                    dataStream.readByte();
                    this.logForm.append(new StringBuffer().append(this.helper.text(67)).append(" \n").append(dataStream.readUTF()).toString());
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(21));
            }
        }
    }

    /**
     * Action 22. After the header: a count byte, then per type a title, a type code, a count byte
     * with that many amount strings, and a count byte with that many fields of label, parameter
     * name and int constraints. Counts are read as signed bytes, so each list holds at most 127
     * items.
     */
    public final void fetchVoucherTypes() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(91)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=gvt");
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    this.voucherTypes = new Vector[dataStream.readByte()];
                    for (int c = 0; c < this.voucherTypes.length; c++) {
                        Vector entry = new Vector();
                        this.voucherTypes[c] = entry;
                        String title = dataStream.readUTF();
                        String type = dataStream.readUTF();
                        entry.addElement(title);
                        entry.addElement(type);
                        String[] amounts = new String[dataStream.readByte()];
                        for (int i = 0; i < amounts.length; i++) {
                            amounts[i] = dataStream.readUTF();
                        }
                        entry.addElement(amounts);
                        Vector[] fields = new Vector[dataStream.readByte()];
                        for (int i = 0; i < fields.length; i++) {
                            Vector field = new Vector();
                            fields[i] = field;
                            field.addElement(dataStream.readUTF());
                            field.addElement(dataStream.readUTF());
                            field.addElement(new Integer(dataStream.readInt()));
                        }
                        entry.addElement(fields);
                    }
                    createVoucherTypeList();
                    showScreen(this.voucherTypeList);
                    // Removes the log form from the stack, so Back on the type list returns to the
                    // credit form.
                    popScreen();
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(21));
            }
        }
    }

    /**
     * Runs the value's bytes, in the platform default encoding, through helper.process with
     * helper.key, then URL-encodes the result for the query.
     */
    public final String encodePayload(String value) {
        return Support.urlEncode(this.helper.process(this.helper.key, value.getBytes()));
    }

    /**
     * Action 23. Reads the type chosen on voucherTypeList, which must still be the row used to
     * build voucherTypeForm, because the field parameter names and voucherFields are matched by
     * index.
     */
    public final void submitVoucherTopUp() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(196)).append(" \n").toString());
        showScreen(this.logForm);
        Vector voucherType = this.voucherTypes[this.voucherTypeList.getSelectedIndex()];
        StringBuffer query = new StringBuffer();
        query.append("a=uv2");
        query.append(new StringBuffer().append("&c=").append(encodePayload(this.voucherField.getString())).toString());
        query.append(new StringBuffer().append("&type=").append(Support.urlEncode((String) voucherType.elementAt(1))).toString());
        // With no amount choice, as happens for a type without amounts, an empty am parameter is
        // still sent.
        String amount = "";
        if (this.amountChoice != null) {
            amount = this.amountChoice.getString(this.amountChoice.getSelectedIndex());
        }
        query.append(new StringBuffer().append("&am=").append(Support.urlEncode(amount)).toString());
        // Fields are appended from last to first; each uses the parameter name from the type and
        // the processed value of the field at the same index.
        if (this.voucherFields.length > 0) {
            Vector[] fields = (Vector[]) voucherType.elementAt(3);
            int index = fields.length;
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                query.append(new StringBuffer().append("&").append((String) fields[index].elementAt(1)).append("=").append(encodePayload(this.voucherFields[index].getString())).toString());
            }
        }
        byte[] response = this.helper.post(SERVER_URL, query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    // Drops voucherTypeForm and voucherTypeList from the stack so Back on the log
                    // returns to the credit form.
                    popScreen();
                    popScreen();
                    dataStream.readShort();
                    dataStream.readByte();
                    this.logForm.append(new StringBuffer().append(this.helper.text(197)).append(" \n").append(dataStream.readUTF()).append(" \n").toString());
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(21));
            }
        }
    }

    /**
     * Sends the code at languageIndex. languageChanged is cleared only on success, so a failure
     * makes the next sendRequest try again.
     */
    public final void syncLanguage() {
        StringBuffer query = new StringBuffer();
        query.append("a=lc");
        query.append(new StringBuffer().append("&l=").append(this.helper.languageCodes[this.helper.languageIndex]).toString());
        if (checkResponse(this.helper.post(SERVER_URL, query))) {
            this.languageChanged = false;
            saveState();
        }
    }

    /**
     * False in call mode 0 or when sending for someone else. Otherwise true for one number with
     * feature bit 2 or several numbers with bit 4; an entry with no numbers is false. Example:
     * callMode 1, featureFlags 4 and three numbers give true.
     */
    public final boolean isDirectCall(String[][] entry, boolean forOthers) {
        if (this.callMode == 0) {
            return false;
        }
        if (((entry[2].length <= 1 || (this.featureFlags & 4) == 0) && (entry[2].length != 1 || (this.featureFlags & 2) == 0)) || forOthers) {
            return false;
        }
        return true;
    }

    /**
     * True only with feature bit 256, a non-zero accessNumberMode and not sending for someone
     * else.
     */
    public final boolean isAccessNumberCall(boolean forOthers) {
        if ((this.featureFlags & 256) == 0 || this.accessNumberMode == 0 || forOthers) {
            return false;
        }
        return true;
    }

    /**
     * Orders at once for a direct call or when no access number applies; only an access-number
     * call that is not direct goes through confirmSendForm, whose confirm command starts action 3.
     */
    public final void confirmSend() {
        if (isDirectCall(this.selectedEntry, this.sendingToOthers) || !isAccessNumberCall(this.sendingToOthers)) {
            startTask(3);
            return;
        }
        createConfirmSendForm();
        showScreen(this.confirmSendForm);
    }

    /**
     * Action 3. A saved entry that already has a callback number, in direct or access-number mode,
     * is dialled locally without a query. Everything else goes to the server, which returns the
     * price or callback number and the final number list.
     */
    public final void orderCall() {
        this.sentDirectly = false;
        boolean confirmShown = false;
        boolean directCall = isDirectCall(this.selectedEntry, this.sendingToOthers);
        boolean accessNumberCall = isAccessNumberCall(this.sendingToOthers);
        if (!directCall && !accessNumberCall || !this.editingSelected || this.selectedEntry[1][0].length() <= 0) {
            createLogForm();
            this.logForm.append(new StringBuffer().append(this.helper.text(200)).append(" \n").toString());
            showScreen(this.logForm);
            // Numbers typed on composeForm that produced no valid entry stop here with a "0"
            // message.
            if (!this.editingSelected && this.selectedEntry[2].length == 0) {
                this.logForm.append(new StringBuffer().append("0 ").append(this.helper.text(39)).append(" \n").toString());
                return;
            }
            // Back from the log returns to the screen the order came from, with the main list
            // below it.
            this.screenStack = new Vector();
            this.screenStack.addElement(this.mainList);
            this.screenStack.addElement(this.previousScreen);
            // History times are stored in seconds, which formatTime expects.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            StringBuffer query = new StringBuffer();
            // Callback orders use a=d with the caller or target and the route; direct and
            // access-number orders use a=sl for the caller. Numbers follow as r0, r1 and so on.
            if (!directCall && !accessNumberCall) {
                query.append("a=d");
                query.append(new StringBuffer().append("&s=").append(Support.urlEncode(this.sendingToOthers ? this.targetNumber : "SELF")).toString());
                query.append(new StringBuffer().append("&p=").append(this.routeMode).toString());
            } else {
                query.append("a=sl");
                query.append("&s=SELF");
            }
            int numberCount = this.selectedEntry[2].length;
            for (int j = 0; j < numberCount; j++) {
                query.append(new StringBuffer().append("&r").append(j).append("=").append(Support.urlEncode(this.selectedEntry[2][j])).toString());
            }
            byte[] response = sendRequest(query);
            if (checkResponse(response)) {
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    try {
                        dataStream.readShort();
                        dataStream.readByte();
                        String callbackNumber = "";
                        String price = "";
                        // A callback order answers with a price and a direct order with a callback
                        // number. After it come one ignored string, a count byte, and per number a
                        // string and a flag byte; numbers whose flag has both low bits clear still
                        // need registration.
                        if (!directCall && !accessNumberCall) {
                            price = dataStream.readUTF();
                        } else {
                            callbackNumber = dataStream.readUTF();
                        }
                        if (price.length() > 0) {
                            this.logForm.append(new StringBuffer().append(this.helper.text(62)).append(" ").append(price).append(" \n").toString());
                        }
                        dataStream.readUTF();
                        Vector numbers = new Vector();
                        this.pendingNumbers = new Vector();
                        byte count = dataStream.readByte();
                        for (int t = 0; t < count; t++) {
                            String number = dataStream.readUTF();
                            this.logForm.append(new StringBuffer().append(number).append(" \n").toString());
                            numbers.addElement(number);
                            if ((dataStream.readByte() & 3) == 0) {
                                this.pendingNumbers.addElement(number);
                            }
                        }
                        // other entries lose the callback number now given to this one
                        Vector entries = filterByNumber(this.savedEntries, callbackNumber);
                        int k = entries.size();
                        while (true) {
                            k--;
                            if (k < 0) {
                                break;
                            }
                            ((String[][]) entries.elementAt(k))[1][0] = "";
                        }
                        this.selectedEntry[1][0] = callbackNumber;
                        // The entry is rebuilt with the server's number list and replaces the old
                        // one. insertOrFind returns an existing saved entry with the same numbers,
                        // and that entry becomes the selection.
                        String[][] entryCheck = buildEntry(this.selectedEntry[0][0], this.selectedEntry[1][0], numbers, this.selectedEntry[3][0]);
                        this.savedEntries.removeElement(this.selectedEntry);
                        this.historyEntries.addElement(wrapEntry(this.selectedEntry = insertOrFind(this.savedEntries, entryCheck, this.priorityMode), timestamp));
                        refreshHistoryList();
                        this.logForm.append(new StringBuffer().append(this.helper.text(160)).append(" \n").toString());
                        if (this.sendingToOthers) {
                            createSharingForm();
                            showScreen(this.sharingForm);
                        }
                        // Entries stamped within the last 604,800,000 ms (seven days) skip the
                        // registration prompt; older ones, including the "-1" stamp from
                        // collectNumbers, are restamped now and keep their pending numbers.
                        if (Long.parseLong(this.selectedEntry[3][0]) + 604800000L > System.currentTimeMillis()) {
                            this.pendingNumbers = new Vector();
                        } else {
                            this.selectedEntry[3][0] = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
                        }
                        this.sentDirectly = directCall || accessNumberCall;
                        // The three-second pause keeps the log visible before the confirm form
                        // replaces it; the confirm form then owns the dialing for direct calls.
                        if ((this.featureFlags & 16) != 0 && this.pendingNumbers.size() > 0 && !this.sendingToOthers) {
                            try {
                                Thread.sleep(3000L);
                            } catch (InterruptedException e) {
                            }
                            createConfirmForm();
                            showScreen(this.confirmForm);
                            confirmShown = true;
                        }
                        if (!this.sentDirectly) {
                            this.logForm.append(new StringBuffer().append(this.helper.text(195)).append(" \n").toString());
                        }
                    } catch (Exception e) {
                        this.logForm.append(this.helper.text(180));
                    } finally {
                        dataStream.close();
                        byteStream.close();
                    }
                    // Dialing runs as action 9 on another thread; startTask waits here until that
                    // thread has taken the action.
                    if (this.sentDirectly && !confirmShown) {
                        startTask(9);
                    }
                } catch (Exception e) {
                    this.logForm.append(this.helper.text(63));
                }
            }
            // Runs after every server-path outcome, so changes to entries and history are stored
            // even when the response failed.
            saveState();
            refreshSavedList();
            return;
        }
        // Local path: records the call in history with the current time and dials the stored
        // callback number.
        Vector numbers = new Vector();
        int numberCount = this.selectedEntry[2].length;
        for (int j = 0; j < numberCount; j++) {
            numbers.addElement(this.selectedEntry[2][j]);
        }
        this.historyEntries.addElement(wrapEntry(this.selectedEntry, String.valueOf(System.currentTimeMillis() / 1000L)));
        saveState();
        refreshHistoryList();
        refreshSavedList();
        startTask(9);
    }

    /**
     * Action 7. Each non-empty pending number is checked: a leading "00" counts as "+", and
     * anything shorter than 8 characters blocks the whole request. Example: "0012345" becomes
     * "+12345", 6 characters, and is rejected. The pending list itself keeps the typed form.
     */
    public final void registerNumbers() {
        createLogForm();
        boolean continueSend = true;
        int size = this.pendingNumbers.size();
        for (int r = 0; r < size; r++) {
            String entry = (String) this.pendingNumbers.elementAt(r);
            if (entry.length() > 0) {
                if (entry.startsWith("00")) {
                    entry = new StringBuffer().append("+").append(entry.substring(2, entry.length())).toString();
                }
                if (entry.length() < 8) {
                    this.logForm.append(new StringBuffer().append(this.helper.text(101)).append(" (").append(entry).append(")").append(" \n").toString());
                    continueSend = false;
                }
            }
        }
        if (continueSend) {
            this.logForm.append(new StringBuffer().append(this.helper.text(61)).append(" \n").toString());
            showScreen(this.logForm);
            this.screenStack = new Vector();
            this.screenStack.addElement(this.mainList);
            this.screenStack.addElement(this.previousScreen);
            // Numbers are sent unchanged as n0, n1 and so on.
            StringBuffer query = new StringBuffer();
            query.append("a=t");
            size = this.pendingNumbers.size();
            for (int x = 0; x < size; x++) {
                query.append(new StringBuffer().append("&n").append(x).append("=").append(Support.urlEncode((String) this.pendingNumbers.elementAt(x))).toString());
            }
            if (checkResponse(sendRequest(query))) {
                this.screenStack = new Vector();
                this.screenStack.addElement(this.mainList);
                this.screenStack.addElement(this.previousScreen);
                String text = new StringBuffer().append(this.helper.text(3)).append(" \n").append(" \n").append(this.helper.text(95)).append(" \n").toString();
                int size2 = this.pendingNumbers.size();
                for (int x = 0; x < size2; x++) {
                    text = new StringBuffer().append(text).append((String) this.pendingNumbers.elementAt(x)).append(" \n").toString();
                }
                this.logForm.append(text);
                // Dials on this worker thread once registration of a direct-call order has
                // succeeded.
                if (this.sentDirectly) {
                    dialNumber();
                }
            }
            return;
        }
        // On a rejected number the log is shown; when the confirm form sits at the bottom of the
        // stack the top entry is dropped.
        showScreen(this.logForm);
        if (this.screenStack.elementAt(0) == this.confirmForm) {
            popScreen();
        }
    }

    /**
     * Action 8. Uses selectedEntry as set by the price command's caller: numbers typed on
     * composeForm or a saved entry, and targetNumber when sending for someone else.
     */
    public final void fetchPrice() {
        createLogForm();
        this.logForm.append(new StringBuffer().append(this.helper.text(46)).append(" \n").toString());
        showScreen(this.logForm);
        StringBuffer query = new StringBuffer();
        query.append("a=price");
        query.append(new StringBuffer().append("&s=").append(this.sendingToOthers ? Support.urlEncode(this.targetNumber) : "SELF").toString());
        int count = 0;
        int numberCount = this.selectedEntry[2].length;
        for (int i = 0; i < numberCount; i++) {
            query.append(new StringBuffer().append("&r").append(i).append("=").append(Support.urlEncode(this.selectedEntry[2][i])).toString());
            count++;
        }
        // With no numbers nothing is sent and a "0" message is logged.
        if (count == 0) {
            this.logForm.append(new StringBuffer().append("0 ").append(this.helper.text(39)).toString());
            return;
        }
        // Type 1 asks for a direct-call price and 3 a callback price; the test matches
        // isDirectCall except that sending for someone else is not considered. Example: two
        // numbers, bit 4 set and callMode 1 give type 1.
        query.append(new StringBuffer().append("&type=").append(((count == 1 && (this.featureFlags & 2) != 0) || (count > 1 && (this.featureFlags & 4) != 0)) && this.callMode != 0 ? 1 : 3).toString());
        byte[] response = sendRequest(query);
        if (checkResponse(response)) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    // After the header: price, call information, then a count byte and that many
                    // extra lines, shown under text 44 when present. The first log item, the
                    // progress line, is replaced.
                    String price = dataStream.readUTF();
                    String callInfo = dataStream.readUTF();
                    this.logForm.delete(0);
                    this.logForm.append(new StringBuffer().append(this.helper.text(11)).append(" \n").append(callInfo).append(" \n").append(" \n").append(this.helper.text(62)).append(" \n").append(price).toString());
                    int lineCount = dataStream.readByte();
                    if (lineCount > 0) {
                        String text = "";
                        while (true) {
                            lineCount--;
                            if (lineCount < 0) {
                                break;
                            }
                            text = new StringBuffer().append(text).append(dataStream.readUTF()).append(" \n").toString();
                        }
                        this.logForm.append(new StringBuffer().append(this.helper.text(44)).append(" \n").append(text).toString());
                        return;
                    }
                } catch (Exception e) {
                    this.logForm.append(this.helper.text(180));
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                this.logForm.append(this.helper.text(63));
            }
        }
    }

    /**
     * Action 10, and the daily check run by sendRequest. It posts through helper.post to avoid
     * recursing into sendRequest. A short after the header gives the new feature flags; screens
     * are rebuilt only when they differ. Time and state are stored only when the parse succeeds,
     * so a failed check is retried on the next request.
     */
    public final boolean checkSupport() {
        StringBuffer query = new StringBuffer();
        query.append("a=support");
        byte[] response = this.helper.post(SERVER_URL, query);
        boolean success = checkResponse(response);
        if (success) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    dataStream.readShort();
                    dataStream.readByte();
                    short newFlags = dataStream.readShort();
                    if (newFlags != this.featureFlags) {
                        this.featureFlags = newFlags;
                        refreshFeatures();
                    }
                    lastSupportCheck = System.currentTimeMillis();
                    saveState();
                } catch (Exception e) {
                    success = false;
                } finally {
                    dataStream.close();
                    byteStream.close();
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * A count byte, then per order: a header, a suffix, a count byte with that many body lines, a
     * kind, a status and a flag byte. Formatting errors are dropped per order, but a read error
     * reaches the caller and ends the list.
     */
    public final void readOrders(DataInputStream dataStream) throws IOException {
        int count = dataStream.readByte();
        while (true) {
            count--;
            if (count < 0) {
                return;
            }
            String header = dataStream.readUTF();
            String suffix = dataStream.readUTF();
            String[] body = new String[dataStream.readByte()];
            for (int r = 0; r < body.length; r++) {
                body[r] = dataStream.readUTF();
            }
            String kind = dataStream.readUTF();
            String status = dataStream.readUTF();
            byte flagValue = dataStream.readByte();
            try {
                appendDetail(header, suffix, body, kind, status, flagValue);
            } catch (Exception e) {
            }
        }
    }

    public final void appendDetail(String header, String suffix, String[] body, String kind, String status, byte flagValue) {
        this.ordersForm.append(new StringBuffer().append(formatDetail(header, suffix, body, kind, status, flagValue)).append("---").append(" \n").toString());
    }

    /**
     * Builds lines of header, text 165, suffix, text 198, the body lines and "kind = status".
     * Flags 1 to 4 each append one fixed text; any other value appends nothing.
     */
    public final String formatDetail(String header, String suffix, String[] body, String kind, String status, byte flagValue) {
        String detail = new StringBuffer().append(header).append(" \n").append(this.helper.text(165)).append(" \n").append(suffix).append(" \n").append(this.helper.text(198)).append(" \n").toString();
        for (int r = 0; r < body.length; r++) {
            detail = new StringBuffer().append(detail).append(body[r]).append(" \n").toString();
        }
        detail = new StringBuffer().append(detail).append(kind).append(" ").append("=").append(" ").append(status).append(" \n").toString();
        switch (flagValue) {
            case 1:
                detail = new StringBuffer().append(detail).append(this.helper.text(185)).toString();
                break;
            case 2:
                detail = new StringBuffer().append(detail).append(this.helper.text(58)).toString();
                break;
            case 3:
                detail = new StringBuffer().append(detail).append(this.helper.text(145)).toString();
                break;
            case 4:
                detail = new StringBuffer().append(detail).append(this.helper.text(6)).toString();
                break;
            default:
                break;
        }
        return new StringBuffer().append(detail).append(" \n").toString();
    }

    /**
     * Collects entries whose callback number equals the given one exactly; number must not be
     * null.
     */
    public final Vector filterByNumber(Vector entries, String number) {
        Vector bucket = new Vector();
        int size = entries.size();
        for (int r = 0; r < size; r++) {
            String[][] entry = (String[][]) entries.elementAt(r);
            if (number.equals(entry[1][0])) {
                bucket.addElement(entry);
            }
        }
        return bucket;
    }

    /**
     * Returns the first entry whose number set matches the target in both directions, or null.
     */
    public final String[][] findEntry(Vector entries, String[][] target) {
        int size = entries.size();
        for (int r = 0; r < size; r++) {
            String[][] entry = (String[][]) entries.elementAt(r);
            if (matchesEntry(entry, target)) {
                return entry;
            }
        }
        return null;
    }

    // compares the number endings: at least 8 characters, or the shorter length minus 4
    public final boolean sameSuffix(String x, String y) {
        // Example: "+441234567890" (13 characters) and "01234567890" (11) give 11 - 4 = 7, raised
        // to 8, so the last 8 characters "34567890" are compared and match. A string shorter than
        // 8 is compared whole against the end of the other, so "123" matches "99123".
        int maxx = Math.min(x.length(), y.length()) - 4;
        int max = Math.max(maxx, 8);
        maxx = Math.min(max, x.length());
        int digits = Math.min(maxx, y.length());
        return x.toLowerCase().substring(x.length() - digits, x.length()).equals(y.toLowerCase().substring(y.length() - digits, y.length()));
    }

    /**
     * Every number of a needs a suffix match somewhere in b; with both set, b is checked against a
     * as well, so order and repeats do not matter. An entry with no numbers passes the one-way
     * check against anything. Example: {X, Y} against {Y} fails because X has no match.
     */
    public final boolean matchesEntries(String[][] a, String[][] b, boolean both) {
        boolean matched = true;
        for (int r = a[2].length; r > 0; r--) {
            boolean found = false;
            int c = b[2].length;
            // The loop stops on the pass after a match is found, so each number of a stops at its
            // first match in b.
            while (c > 0) {
                c--;
                if (found) {
                    break;
                }
                found |= sameSuffix(a[2][r - 1], b[2][c]);
            }
            matched &= found;
        }
        if (both) {
            matched &= matchesEntries(b, a, false);
        }
        return matched;
    }

    public final boolean matchesEntry(String[][] a, String[][] b) {
        return matchesEntries(a, b, true);
    }

    /**
     * Slot 2 receives the numbers in vector order; the other slots hold one string each.
     */
    public final String[][] buildEntry(String name, String number, Vector numbers, String timestamp) {
        String[][] entry = new String[4][];
        entry[0] = new String[1];
        entry[0][0] = name;
        entry[1] = new String[1];
        entry[1][0] = number;
        entry[3] = new String[1];
        entry[3][0] = timestamp;
        entry[2] = new String[numbers.size()];
        int size = numbers.size();
        for (int t = 0; t < size; t++) {
            entry[2][t] = (String) numbers.elementAt(t);
        }
        return entry;
    }

    /**
     * The entry array is stored itself rather than copied, so history items and savedEntries share
     * it.
     */
    public final String[][][] wrapEntry(String[][] entry, String timestamp) {
        String[][][] wrapper = new String[2][][];
        wrapper[0] = new String[1][1];
        wrapper[0][0][0] = timestamp;
        wrapper[1] = entry;
        return wrapper;
    }

    /**
     * Keeps savedEntries free of two entries with the same number set: an existing match is
     * returned and the new entry is dropped.
     */
    public final String[][] insertOrFind(Vector entries, String[][] entry, int mode) {
        String[][] match = findEntry(entries, entry);
        if (match == null) {
            insertSorted(entries, entry, mode);
            match = entry;
        }
        return match;
    }

    /**
     * Inserts before the first element r where compareEntries(r, entry) is below 0, so the vector
     * is kept in descending order. Example: adding "alice" to [carl, bob] finds no such element
     * and appends it, giving [carl, bob, alice], which the lists show as alice, bob, carl. An
     * equal element is passed, so a later insert lands after it.
     */
    public final void insertSorted(Vector entries, String[][] entry, int mode) {
        int size = entries.size();
        boolean inserted = false;
        if (size != 0) {
            for (int r = 0; r < size && !inserted; r++) {
                if (compareEntries((String[][]) entries.elementAt(r), entry, mode) < 0) {
                    entries.insertElementAt(entry, r);
                    inserted = true;
                }
            }
        }
        if (!inserted) {
            entries.addElement(entry);
        }
    }

    /**
     * Rebuilds the vector by inserting from the last element to the first into a new vector, which
     * callers assign back to savedEntries.
     */
    public final Vector sortEntries(Vector entries, int mode) {
        Vector sorted = new Vector();
        int r = entries.size();
        while (true) {
            r--;
            if (r < 0) {
                return sorted;
            }
            insertSorted(sorted, (String[][]) entries.elementAt(r), mode);
        }
    }

    /**
     * Falls back to the first number when the name is empty.
     */
    public final String entryName(String[][] entry) {
        if (entry[0][0].length() != 0 && entry[0][0] != null) {
            return entry[0][0];
        }
        return entry[2][0];
    }

    /**
     * In modes other than 3, an entry with one number compared with one holding several returns
     * -1000 or 1000, so the groups stay apart. Mode 2 ranks single-number entries lower and mode 1
     * multi-number ones; within a group, names are compared ignoring case.
     */
    public final int compareEntries(String[][] a, String[][] b, int mode) {
        if (mode != 3 && ((a[2].length < 2 && b[2].length > 1) || (a[2].length > 1 && b[2].length < 2))) {
            if (((mode & 2) != 0 && a[2].length < 2) || ((mode & 1) != 0 && a[2].length > 1)) {
                return -1000;
            }
            return 1000;
        }
        return entryName(a).toLowerCase().compareTo(entryName(b).toLowerCase());
    }

    /**
     * Rebuilds the screens whose commands or text depend on featureFlags and advancedMode.
     */
    public final void refreshFeatures() {
        refreshHistoryList();
        refreshSavedList();
        createHelpForm();
    }

    /**
     * Blanks each later field whose number matches an earlier one by sameSuffix, then removes
     * empty fields from numberFields. They are removed from the vector only, so composeForm still
     * shows them.
     */
    public final void removeDuplicateNumbers() {
        int count = this.numberFields.size();
        for (int r = 0; r < count; r++) {
            String number = ((TextField) this.numberFields.elementAt(r)).getString();
            if (number.length() > 0) {
                for (int j = r + 1; j < count; j++) {
                    TextField other = (TextField) this.numberFields.elementAt(j);
                    if (sameSuffix(number, other.getString())) {
                        other.setString("");
                    }
                }
            }
        }
        for (int t = this.numberFields.size() - 1; t >= 0; t--) {
            if (((TextField) this.numberFields.elementAt(t)).getString().length() == 0) {
                this.numberFields.removeElementAt(t);
            }
        }
    }

    /**
     * Takes seconds since the epoch and returns "year-month-day hh:mm" in the device's time zone;
     * month gets 1 added because Calendar months start at 0, and only hours and minutes are
     * padded. Example in UTC: "0" gives "1970-1-1 00:00".
     */
    public final String formatTime(String s) {
        long millis = Long.parseLong(s) * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        String hours = new StringBuffer().append("").append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
        String minutes = new StringBuffer().append("").append(calendar.get(Calendar.MINUTE)).toString();
        while (hours.length() < 2) {
            hours = new StringBuffer().append("0").append(hours).toString();
        }
        while (minutes.length() < 2) {
            minutes = new StringBuffer().append("0").append(minutes).toString();
        }
        return new StringBuffer().append("").append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(hours).append(":").append(minutes).toString();
    }

    /**
     * Applies the same "00" and 8-character rule as registerNumbers to the compose fields, and
     * also fails when no field is valid. The log is shown only on failure; on success it is built
     * but stays hidden.
     */
    public final boolean validateNumbers() {
        boolean success = true;
        createLogForm();
        int validCount = 0;
        int size = this.numberFields.size();
        for (int r = 0; r < size; r++) {
            String entry = ((TextField) this.numberFields.elementAt(r)).getString();
            if (entry.length() > 0) {
                if (entry.startsWith("00")) {
                    entry = new StringBuffer().append("+").append(entry.substring(2, entry.length())).toString();
                }
                if (entry.length() < 8) {
                    this.logForm.append(new StringBuffer().append(this.helper.text(101)).append(" (").append(entry).append(")").append(" \n").toString());
                    success = false;
                } else {
                    validCount++;
                }
            }
        }
        if (validCount == 0) {
            this.logForm.append(new StringBuffer().append(" \n0 ").append(this.helper.text(39)).append(" \n").toString());
            success = false;
        }
        if (!success) {
            showScreen(this.logForm);
        }
        return success;
    }

    /**
     * Label for a history row: the entry's name and the call time. insertOrFind adds the wrapped
     * entry to savedEntries when no saved entry matches it.
     */
    public final String describeEntry(String[][][] entry) {
        return new StringBuffer().append(entryName(insertOrFind(this.savedEntries, entry[1], this.priorityMode))).append(" ").append(formatTime(entry[0][0][0])).toString();
    }

    public final String entryLabel(String[][] entry) {
        return entryName(entry);
    }

    public final Image entryIcon(String[][] entry) {
        if (entry[2].length > 1) {
            return this.icons[1];
        }
        return this.icons[0];
    }

    /**
     * The main list gets a first "new" row (text 109), so saved entries start at row 1 there. Any
     * other list with no entries gets the placeholder text 90. Entries are appended from the end
     * of the vector.
     */
    public final void fillList(Vector entries, List list) {
        if (entries.size() != 0 || (list == this.mainList || list == this.alternateList)) {
            if (list == this.mainList) {
                list.append(this.helper.text(109), null);
            }
            int t = entries.size();
            while (true) {
                t--;
                if (t < 0) {
                    return;
                }
                String[][] entry = (String[][]) entries.elementAt(t);
                list.append(entryLabel(entry), entryIcon(entry));
            }
        } else {
            list.append(this.helper.text(90), null);
        }
    }

    /**
     * Only fields longer than 6 characters are kept. The entry has no name or callback number, and
     * its "-1" stamp makes orderCall treat it as older than seven days.
     */
    public final String[][] collectNumbers() {
        Vector numbers = new Vector();
        int size = this.numberFields.size();
        for (int r = 0; r < size; r++) {
            String number = ((TextField) this.numberFields.elementAt(r)).getString();
            if (number.length() > 6) {
                numbers.addElement(number);
            }
        }
        return buildEntry("", "", numbers, "-1");
    }

    /**
     * currentScreen is set before anything else so handlers can read it. The screen being left is
     * pushed unless it is null or the rate form, which is never returned to by Back. Arriving at
     * the main list may raise the size warning and the rate prompt.
     */
    public final void showScreen(Displayable screen) {
        this.currentScreen = screen;
        Displayable previous = this.display.getCurrent();
        if (!(previous == null || previous == this.rateForm)) {
            this.screenStack.addElement(previous);
        }
        this.display.setCurrent(this.currentScreen);
        if (this.currentScreen == this.mainList) {
            maybeShowWarning();
            maybeShowRate();
        }
    }

    /**
     * Shows the top of the stack and removes it; with an empty stack the application goes to the
     * background through goHome.
     */
    public final void goBack() {
        int size = this.screenStack.size();
        if (size > 0) {
            this.currentScreen = (Displayable) this.screenStack.elementAt(size - 1);
            this.display.setCurrent(this.currentScreen);
            popScreen();
        } else {
            goHome();
        }
        if (this.currentScreen == this.mainList) {
            maybeShowWarning();
            maybeShowRate();
        }
    }

    /**
     * Does nothing on an empty stack, so extra pops are harmless.
     */
    public final void popScreen() {
        int size = this.screenStack.size();
        if (size > 0) {
            this.screenStack.removeElementAt(size - 1);
        }
    }

    /**
     * Shows at most once per 86,400,000 ms (one day) while rateEnabled is set. The stack is reset
     * to the main list so the form's commands lead back there, and the time is saved at once.
     */
    public final void maybeShowRate() {
        if (this.rateEnabled && lastRateTime + 86400000L < System.currentTimeMillis()) {
            this.rateForm = new Form(this.helper.text(188));
            this.rateForm.append(this.helper.text(43));
            this.rateForm.addCommand(this.nextCommand);
            this.rateForm.addCommand(this.cancelCommand);
            this.rateForm.setCommandListener(this);
            showScreen(this.rateForm);
            this.screenStack = new Vector();
            this.screenStack.addElement(this.mainList);
            lastRateTime = System.currentTimeMillis();
            saveState();
        }
    }

    /**
     * Handling runs in two stages: the branch for the source screen, then the shared command tests
     * at the end, which run for every screen. A branch can rewrite c, for example to
     * newCallCommand, to reuse them, and branches return early when a shared handler must not also
     * run.
     */
    public final void commandAction(Command c, Displayable s) {
        this.checkFromMainList = false;
        if (s == this.composeForm) {
            // Send from compose: checked numbers become an entry, or the matching saved entry. A
            // named entry is ordered at once; an unnamed one first asks for a name, whose confirm
            // command orders it.
            if (c == this.sendCommand && validateNumbers()) {
                removeDuplicateNumbers();
                this.selectedEntry = collectNumbers();
                this.selectedEntry = insertOrFind(this.savedEntries, this.selectedEntry, this.priorityMode);
                if (this.selectedEntry[0][0].length() > 0) {
                    confirmSend();
                } else {
                    createNameForm(this.selectedEntry[2].length > 1, false);
                    this.nameField.setString("");
                    showScreen(this.nameInputForm);
                }
            }
            // showScreen pushes composeForm onto its own stack since it is current; the pop
            // removes that extra entry.
            if (c == this.addFieldCommand) {
                addNumberField();
                showScreen(this.composeForm);
                popScreen();
            }
            if (c == this.pickContactCommand) {
                this.contactTarget = 0;
                createSelectList();
                showScreen(this.selectList);
            }
            // Only prepares the selection; the shared price handler below starts action 8.
            if (c == this.priceCommand) {
                this.editingSelected = false;
                this.selectedEntry = collectNumbers();
            }
            // OK with formMode 0 stores the numbers and returns to the main list, asking for a
            // name first when the entry has none.
            if (c == this.okCommand && validateNumbers()) {
                removeDuplicateNumbers();
                if (this.formMode == 0) {
                    this.selectedEntry = collectNumbers();
                    this.selectedEntry = insertOrFind(this.savedEntries, this.selectedEntry, this.priorityMode);
                    if (this.selectedEntry[0][0].length() > 0) {
                        saveState();
                        refreshSavedList();
                        showScreen(this.mainList);
                        this.screenStack = new Vector();
                    } else {
                        createNameForm(this.selectedEntry[2].length > 1, true);
                        this.nameField.setString("");
                        showScreen(this.nameInputForm);
                    }
                } else if (this.formMode == 1) {
                    String[][] newEntry = collectNumbers();
                    this.selectedEntry[2] = newEntry[2];
                    saveState();
                    createDetailForm();
                    showScreen(this.detailForm);
                    popScreen();
                    popScreen();
                }
            }
        } else if (s == this.nameInputForm) {
            if (c == this.confirmCommand) {
                this.selectedEntry[0][0] = this.nameField.getString();
                confirmSend();
            }
            // Renaming can change the entry's position, so the list is re-sorted before saving.
            if (c == this.okCommand) {
                this.selectedEntry[0][0] = this.nameField.getString();
                this.savedEntries = sortEntries(this.savedEntries, this.priorityMode);
                saveState();
                refreshSavedList();
                showScreen(this.mainList);
                this.screenStack = new Vector();
            }
        } else if (s == this.homeForm) {
            if (c == this.startCommand) {
                // The splash and data load have already run once, so this mostly shows the home
                // form again; start is removed so it cannot be chosen twice.
                startTask(0);
                this.homeForm.removeCommand(this.startCommand);
            }
        } else if (s == this.historyList) {
            this.previousScreen = this.historyList;
            if (this.historyEntries.size() > 0) {
                if (c == this.confirmCommand) {
                    // Rows run newest first, so row i is element size - 1 - i.
                    this.selectedHistoryEntry = (String[][][]) this.historyEntries.elementAt(this.historyEntries.size() - 1 - this.historyList.getSelectedIndex());
                    this.selectedEntry = this.selectedHistoryEntry[1];
                    this.editingSelected = true;
                    this.sendingToOthers = false;
                    confirmSend();
                }
                if (c == this.viewCommand || c == List.SELECT_COMMAND) {
                    this.selectedHistoryEntry = (String[][][]) this.historyEntries.elementAt(this.historyEntries.size() - 1 - this.historyList.getSelectedIndex());
                    this.selectedEntry = this.selectedHistoryEntry[1];
                    createDetailForm();
                    showScreen(this.detailForm);
                }
            } else if (c == this.confirmCommand) {
                this.editingSelected = false;
                this.sendingToOthers = false;
                this.composeForm = null;
                this.formMode = 0;
                addNumberField();
                showScreen(this.composeForm);
            }
            // The return skips the shared back handler, which would pop the stack on top of this.
            if (c == this.backCommand) {
                refreshSavedList();
                showScreen(this.mainList);
                this.screenStack = new Vector();
                return;
            }
        } else if (s == this.mainList) {
            this.previousScreen = this.mainList;
            // Row 0 is the "new" row added by fillList, handled as a new call.
            if (c == List.SELECT_COMMAND && this.mainList.getSelectedIndex() == 0) {
                c = this.newCallCommand;
            }
            if (this.savedEntries.size() > 0 && this.mainList.getSelectedIndex() != 0) {
                if (c == this.confirmCommand) {
                    this.selectedHistoryEntry = null;
                    // Saved rows are offset by that first row: row i maps to element size - 1 - (i
                    // - 1). Example: with 3 entries, row 1 is element 2.
                    this.selectedEntry = (String[][]) this.savedEntries.elementAt((this.savedEntries.size() - 1) - (this.mainList.getSelectedIndex() - 1));
                    this.editingSelected = true;
                    this.sendingToOthers = false;
                    confirmSend();
                }
                if (c == this.viewCommand || c == List.SELECT_COMMAND) {
                    this.selectedHistoryEntry = null;
                    this.selectedEntry = (String[][]) this.savedEntries.elementAt((this.savedEntries.size() - 1) - (this.mainList.getSelectedIndex() - 1));
                    createDetailForm();
                    showScreen(this.detailForm);
                    this.screenStack = new Vector();
                }
            } else if (c == this.confirmCommand || c == List.SELECT_COMMAND) {
                c = this.newCallCommand;
            }
            if (c == this.checkCommand) {
                this.checkFromMainList = true;
            }
            if (c == this.messageCommand) {
                this.selectedHistoryEntry = null;
                // selectedEntry is null when no saved row is chosen.
                if (this.savedEntries.size() > 0 && this.mainList.getSelectedIndex() > 0) {
                    this.selectedEntry = (String[][]) this.savedEntries.elementAt((this.savedEntries.size() - 1) - (this.mainList.getSelectedIndex() - 1));
                } else {
                    this.selectedEntry = null;
                }
                createMessageBox();
                showScreen(this.messageBox);
            }
        } else if (s == this.detailForm) {
            if (c == this.renameCommand) {
                createLabelForm(this.selectedEntry[2].length > 1);
                this.labelField.setString(this.selectedEntry[0][0]);
                showScreen(this.labelForm);
            }
            // Fills one field per stored number and removes price and send, so only OK, which
            // saves through formMode 1, stays.
            if (c == this.editNumbersCommand) {
                this.composeForm = null;
                this.formMode = 1;
                addNumberField();
                int size = this.selectedEntry[2].length;
                for (int r = 0; r < size; r++) {
                    if (r > 0) {
                        addNumberField();
                    }
                    ((TextField) this.numberFields.elementAt(r)).setString(this.selectedEntry[2][r]);
                }
                this.composeForm.removeCommand(this.priceCommand);
                this.composeForm.removeCommand(this.sendCommand);
                showScreen(this.composeForm);
            }
            if (c == this.priceCommand) {
                this.editingSelected = true;
                this.sendingToOthers = false;
            }
            if (c == this.confirmCommand) {
                this.editingSelected = true;
                this.sendingToOthers = false;
                confirmSend();
            }
            if (c == this.shareCommand) {
                this.editingSelected = true;
                this.sendingToOthers = true;
                createTargetForm();
                showScreen(this.targetForm);
            }
            // Deleting from the main list also removes every history item matching the entry's
            // numbers; deleting from history removes only that item.
            if (c == this.deleteCommand) {
                if (this.selectedHistoryEntry == null) {
                    int t = this.historyEntries.size();
                    while (true) {
                        t--;
                        if (t < 0) {
                            break;
                        }
                        if (matchesEntry(this.selectedEntry, ((String[][][]) this.historyEntries.elementAt(t))[1])) {
                            this.historyEntries.removeElementAt(t);
                        }
                    }
                    this.savedEntries.removeElement(this.selectedEntry);
                } else {
                    this.historyEntries.removeElement(this.selectedHistoryEntry);
                }
                refreshHistoryList();
                refreshSavedList();
                saveState();
                showScreen(this.previousScreen);
                // The main list is placed under the screen returned to, so Back from there ends on
                // it.
                this.screenStack.addElement(this.mainList);
            }
            if (c == this.registerCommand) {
                // An existing registration form and its pending list are kept; the return skips
                // the shared handler, which would rebuild both.
                if (this.newNumberForm == null) {
                    createNewNumberForm();
                    this.pendingNumbers = new Vector();
                }
                this.phoneField.setString(this.selectedEntry[2][0]);
                showScreen(this.newNumberForm);
                return;
            }
            // The lists are rebuilt because a rename, edit or delete may have changed them; the
            // return skips the shared back handler.
            if (c == this.backCommand) {
                refreshHistoryList();
                refreshSavedList();
                showScreen(this.previousScreen);
                this.screenStack.addElement(this.mainList);
                return;
            }
        } else if (s == this.targetForm) {
            // Start belongs to the transfer flow: the target is stored and a blank compose form
            // collects the numbers.
            if (c == this.startCommand) {
                this.targetNumber = this.targetField.getString();
                if (this.targetNumber.length() > 0) {
                    saveState();
                    this.composeForm = null;
                    this.formMode = 0;
                    addNumberField();
                    showScreen(this.composeForm);
                }
            }
            // Send belongs to sharing a saved entry: it is ordered at once for the stored target.
            if (c == this.sendCommand) {
                this.targetNumber = this.targetField.getString();
                saveState();
                confirmSend();
            }
            if (c == this.pickContactCommand) {
                this.contactTarget = 1;
                createSelectList();
                showScreen(this.selectList);
            }
            // Only stores the target; the shared price handler then starts action 8.
            if (c == this.priceCommand) {
                this.targetNumber = this.targetField.getString();
            }
        } else if (s == this.labelForm) {
            if (c == this.okCommand) {
                this.selectedEntry[0][0] = this.labelField.getString();
                saveState();
                this.savedEntries = sortEntries(this.savedEntries, this.priorityMode);
                refreshSavedList();
                refreshHistoryList();
                createDetailForm();
                // The old detail form on the stack is swapped for the rebuilt one, and goBack then
                // shows it and pops it.
                popScreen();
                this.screenStack.addElement(this.detailForm);
                goBack();
            }
        } else if (s == this.newNumberForm) {
            // Add puts the typed number in the pending list and starts registration.
            if (c == this.addItemCommand && this.phoneField.getString().length() > 0) {
                String target = this.phoneField.getString();
                // this code opens the hidden feature switches
                if (target.equals("342536")) {
                    createFeaturesForm();
                    showScreen(this.featuresForm);
                } else {
                    this.pendingNumbers.addElement(target);
                    startTask(7);
                }
            }
            if (c == this.pickContactCommand) {
                this.contactTarget = 2;
                createSelectList();
                showScreen(this.selectList);
            }
            // Queues the typed number and lists it at item 2, after the intro text and the phone
            // field, then clears the field for another number.
            if (c == this.addFieldCommand) {
                String item = this.phoneField.getString();
                this.pendingNumbers.addElement(item);
                this.newNumberForm.insert(2, new StringItem("", new StringBuffer().append(item).append("\n").toString()));
                this.phoneField.setString("");
            }
        } else if (s == this.addVoucherForm) {
            if (c == this.addItemCommand && this.voucherField.getString().length() > 0) {
                startTask(16);
            }
        } else if (s == this.voucherTypeList) {
            // With no types the list holds only the placeholder row, which must not open a form.
            if ((c == this.selectCommand || c == List.SELECT_COMMAND) && this.voucherTypes.length > 0) {
                createVoucherTypeForm();
                showScreen(this.voucherTypeForm);
            }
        } else if (s == this.voucherTypeForm) {
            if (c == this.selectCommand) {
                startTask(23);
            }
        } else if (s == this.providerList) {
            if (c == this.selectCommand || c == List.SELECT_COMMAND) {
                // Amounts of the selected provider arrive as one ';'-separated string split by
                // createAmountForm.
                createAmountForm((String) this.providerAmounts.elementAt(this.providerList.getSelectedIndex()));
                showScreen(this.amountForm);
            }
            if (c == this.plansCommand) {
                startTask(6);
            }
        } else if (s == this.amountForm) {
            if (c == this.selectCommand) {
                startTask(12);
            }
        } else if (s == this.rateForm) {
            // Mirrors the purchase command: bit 32 picks providers, otherwise plans.
            if (c == this.nextCommand) {
                if ((this.featureFlags & 32) != 0) {
                    startTask(11);
                } else {
                    startTask(6);
                }
            }
            if (c == this.cancelCommand) {
                showScreen(this.mainList);
            }
        } else if (s == this.confirmForm) {
            if (c == this.nextCommand) {
                startTask(7);
            }
            // Cancel skips registration, but a direct-call order still gets dialled.
            if (c == this.cancelCommand) {
                showScreen(this.previousScreen);
                this.screenStack.addElement(this.mainList);
                if (this.sentDirectly) {
                    startTask(9);
                }
            }
        } else if (s == this.featuresForm) {
            if (c == this.okCommand) {
                // the service's bits that have no box here stay
                this.featureFlags &= ~2047;
                // Box i maps to the bit set by createFeaturesForm for the same index, so the two
                // lists must stay in the same order. With no box ticked every one of these bits
                // stays cleared.
                boolean[] x = new boolean[this.featureChoice.size()];
                if (this.featureChoice.getSelectedFlags(x) > 0) {
                    if (x[0]) {
                        this.featureFlags |= 1;
                    }
                    if (x[1]) {
                        this.featureFlags |= 8;
                    }
                    if (x[2]) {
                        this.featureFlags |= 16;
                    }
                    if (x[3]) {
                        this.featureFlags |= 32;
                    }
                    if (x[4]) {
                        this.featureFlags |= 64;
                    }
                    if (x[5]) {
                        this.featureFlags |= 128;
                    }
                    if (x[6]) {
                        this.featureFlags |= 256;
                    }
                    if (x[7]) {
                        this.featureFlags |= 2;
                    }
                    if (x[8]) {
                        this.featureFlags |= 4;
                    }
                    if (x[9]) {
                        this.featureFlags |= 512;
                    }
                    if (x[10]) {
                        this.featureFlags |= 1024;
                    }
                }
                saveState();
                refreshFeatures();
                showScreen(this.mainList);
            }
            if (c == this.wipeCommand) {
                // Sets the helper's resetCode to 0 and persists it, then shows an information
                // alert that stays until dismissed.
                this.helper.resetCode = 0;
                this.helper.persist();
                Alert msg = new Alert(this.helper.text(253), this.helper.text(234), null, AlertType.INFO);
                msg.setTimeout(Alert.FOREVER);
                this.display.setCurrent(msg, this.currentScreen);
            }
        } else if (s == this.modeForm) {
            // The mode can only change when the service allows a direct call for one or several
            // numbers.
            if (c == this.okCommand && (this.featureFlags & 6) != 0) {
                startTask(15);
            }
        } else if (s == this.severalNumbersSettingForm) {
            // The main list is rebuilt because its group-call command depends on this mode; the
            // two pops drop this form and the old options form.
            if (c == this.okCommand) {
                this.severalNumbersMode = (byte) this.severalNumbersChoice.getSelectedIndex();
                saveState();
                refreshSavedList();
                saveState();
                createOptionsForm();
                showScreen(this.optionsForm);
                popScreen();
                popScreen();
            }
        } else if (s == this.announceSettingForm) {
            if (c == this.okCommand && (this.featureFlags & 512) != 0) {
                startTask(17);
            }
        } else if (s == this.accessNumberSettingForm) {
            if (c == this.okCommand) {
                // Without feature bit 256 the stored mode is kept, but the state is still saved
                // and the options rebuilt.
                if ((this.featureFlags & 256) != 0) {
                    this.accessNumberMode = (byte) this.accessNumberChoice.getSelectedIndex();
                }
                saveState();
                createOptionsForm();
                showScreen(this.optionsForm);
                popScreen();
                popScreen();
            }
        } else if (s == this.routeSettingForm) {
            if (c == this.okCommand) {
                // Without feature bit 1 the route stays as it was.
                if ((this.featureFlags & 1) != 0) {
                    this.routeMode = this.routeChoice.getSelectedIndex();
                }
                saveState();
                createOptionsForm();
                showScreen(this.optionsForm);
                popScreen();
                popScreen();
            }
        } else if (s == this.prioritySettingForm) {
            if (c == this.okCommand) {
                int oldMode = this.priorityMode;
                // Choice 1 and 2 map to the same modes and any other row to 3, the inverse of
                // createPrioritySettingForm. The list is re-sorted only when the mode changes.
                switch (this.priorityChoice.getSelectedIndex()) {
                    case 1:
                        this.priorityMode = 1;
                        break;
                    case 2:
                        this.priorityMode = 2;
                        break;
                    default:
                        this.priorityMode = 3;
                        break;
                }
                if (oldMode != this.priorityMode) {
                    this.savedEntries = sortEntries(this.savedEntries, this.priorityMode);
                    refreshSavedList();
                }
                saveState();
                createOptionsForm();
                showScreen(this.optionsForm);
                popScreen();
                popScreen();
            }
        } else if (s == this.advancedSettingForm) {
            if (c == this.okCommand) {
                // Most commands and help text depend on advancedMode, so the lists and help are
                // rebuilt.
                this.advancedMode = (byte) this.advancedChoice.getSelectedIndex();
                saveState();
                refreshFeatures();
                createOptionsForm();
                showScreen(this.optionsForm);
                popScreen();
                popScreen();
            }
        } else if (s == this.languageSettingForm) {
            if (c == this.okCommand) {
                // The chosen row indexes Support.languageChoiceCodes, and the matching position in
                // helper.languageCodes becomes languageIndex. On a change the texts are applied
                // and persisted, buildUi recreates the commands with new labels, and
                // languageChanged makes the next request sync the server. The same language just
                // goes back.
                int langCount = this.helper.languageCodes.length;
                int selectedIndex = this.languageChoice.getSelectedIndex();
                for (int i = 0; i < langCount; i++) {
                    if (this.helper.languageCodes[i].equals(Support.languageChoiceCodes[selectedIndex])) {
                        if (this.helper.languageIndex != i) {
                            this.helper.languageIndex = i;
                            this.languageChanged = true;
                            this.helper.applyLanguage(this.helper.languageIndex);
                            this.helper.persist();
                            saveState();
                            buildUi();
                            createOptionsForm();
                            showScreen(this.optionsForm);
                            this.screenStack.addElement(this.mainList);
                            return;
                        }
                        goBack();
                    }
                }
            }
        } else if (s == this.selectList) {
            // selectList has no "new" row, so row i maps to element size - 1 - i.
            if (this.savedEntries.size() > 0 && (c == this.selectCommand || c == List.SELECT_COMMAND)) {
                String[][] selected = (String[][]) this.savedEntries.elementAt((this.savedEntries.size() - 1) - this.selectList.getSelectedIndex());
                // Targets 2 and 1 take only the entry's first number.
                if (this.contactTarget == 2) {
                    this.phoneField.setString(selected[2][0]);
                    showScreen(this.newNumberForm);
                } else if (this.contactTarget == 1) {
                    this.targetField.setString(selected[2][0]);
                    showScreen(this.targetForm);
                } else {
                    // For compose, each number goes into the lowest empty field, since the scan
                    // runs from the end and keeps the last empty index found, or into a new field
                    // when all are filled.
                    int size = selected[2].length;
                    for (int r = 0; r < size; r++) {
                        int emptyIndex = -1;
                        int i = this.numberFields.size();
                        while (true) {
                            i--;
                            if (i < 0) {
                                break;
                            }
                            if (((TextField) this.numberFields.elementAt(i)).getString().length() == 0) {
                                emptyIndex = i;
                            }
                        }
                        if (emptyIndex < 0 && ((TextField) this.numberFields.elementAt(this.numberFields.size() - 1)).getString().length() != 0) {
                            addNumberField();
                            emptyIndex = this.numberFields.size() - 1;
                        }
                        ((TextField) this.numberFields.elementAt(emptyIndex)).setString(selected[2][r]);
                    }
                    showScreen(this.composeForm);
                }
                // The two pops drop the select list and the screen's earlier copy of itself, so
                // Back leaves the form that was filled.
                popScreen();
                popScreen();
            }
        } else if (s == this.sharingForm) {
            // Next checks whether the other party confirmed the sharing.
            if (c == this.nextCommand) {
                startTask(13);
            }
            if (c == this.cancelCommand) {
                // Cancel still offers registration of new numbers; otherwise it returns to the
                // screen the order came from.
                if ((this.featureFlags & 16) != 0 && this.pendingNumbers.size() > 0) {
                    createConfirmForm();
                    showScreen(this.confirmForm);
                    popScreen();
                } else {
                    showScreen(this.previousScreen);
                    this.screenStack.addElement(this.mainList);
                }
            }
        } else if (s == this.infoForm) {
            // Next goes to the main list through a stack holding only it.
            if (c == this.nextCommand) {
                this.screenStack = new Vector();
                this.screenStack.addElement(this.mainList);
                goBack();
            }
            if (c == this.cancelCommand) {
                createInfoForm(false);
                showScreen(this.infoForm);
                this.screenStack = new Vector();
            }
            // Back swaps to the other info text with next and cancel; the return skips the shared
            // back handler.
            if (c == this.backCommand) {
                createInfoForm(true);
                showScreen(this.infoForm);
                return;
            }
        } else if (s == this.confirmSendForm) {
            // goBack leaves the confirm form first, so the order's log follows from the screen
            // before it.
            if (c == this.confirmCommand) {
                goBack();
                startTask(3);
                return;
            }
        } else if (s == this.helpForm) {
            // Start shows the first-use form if it was never accepted and bit 0x800 is set, else
            // the second-use form under bit 0x1000, else goes back. The help form is then rebuilt
            // with its back command in place of start.
            if (c == this.startCommand) {
                if ((this.unlockFlags & 2) == 0 && (this.featureFlags & 0x800) != 0) {
                    createFirstUseForm();
                    showScreen(this.firstUseForm);
                } else if ((this.unlockFlags & 4) == 0 && (this.featureFlags & 0x1000) != 0) {
                    createSecondUseForm();
                    showScreen(this.secondUseForm);
                } else {
                    goBack();
                }
                createHelpForm();
            }
        } else if (s == this.firstUseForm || s == this.secondUseForm) {
            // Accepting sets bit 2 for the first form or 4 for the second and saves; after the
            // first, the second may still follow. Cancel, or accepting the last one, lands on a
            // cleared main list.
            if (c == this.nextCommand) {
                this.unlockFlags |= s == this.firstUseForm ? 2 : 4;
                saveState();
                if ((this.unlockFlags & 4) == 0 && (this.featureFlags & 0x1000) != 0) {
                    createSecondUseForm();
                    showScreen(this.secondUseForm);
                    return;
                }
            }
            showScreen(this.mainList);
            this.screenStack = new Vector();
        } else if (s == this.errorForm) {
            if (c == this.nextCommand) {
                goBack();
                return;
            }
            if (c == this.cancelCommand) {
                goBack();
                return;
            }
        }
        // New call opens one field without add-field or contact commands; addNumberField adds them
        // back if more fields are needed.
        if (c == this.newCallCommand) {
            this.editingSelected = false;
            this.sendingToOthers = false;
            this.composeForm = null;
            this.formMode = 0;
            addNumberField();
            this.composeForm.removeCommand(this.addFieldCommand);
            this.composeForm.removeCommand(this.pickContactCommand);
            showScreen(this.composeForm);
        }
        // A group call starts with three empty fields.
        if (c == this.groupCallCommand) {
            this.editingSelected = false;
            this.sendingToOthers = false;
            this.composeForm = null;
            this.formMode = 0;
            addNumberField();
            addNumberField();
            addNumberField();
            showScreen(this.composeForm);
        }
        // Runs for every screen with a price command, after the screen branch has set
        // selectedEntry and the target.
        if (c == this.priceCommand) {
            startTask(8);
        }
        // Transfer for someone else starts with new numbers, so the target form shows start rather
        // than send.
        if (c == this.transferCommand) {
            this.editingSelected = false;
            this.sendingToOthers = true;
            createTargetForm();
            showScreen(this.targetForm);
        }
        if (c == this.exitCommand) {
            notifyDestroyed();
        }
        if (c == this.backCommand) {
            goBack();
        }
        if (c == this.homeCommand) {
            goHome();
        }
        if (c == this.statsCommand) {
            createStatsForm();
            showScreen(this.statsForm);
        }
        if (c == this.helpCommand) {
            showScreen(this.helpForm);
        }
        if (c == this.balanceCommand) {
            startTask(4);
        }
        if (c == this.ordersCommand) {
            startTask(5);
        }
        if (c == this.purchaseCommand) {
            if ((this.featureFlags & 32) != 0) {
                startTask(11);
            } else {
                startTask(6);
            }
        }
        // Feature bit 8192 loads voucher types from the server; otherwise a single-code form is
        // used.
        if (c == this.addVoucherCommand) {
            if ((this.featureFlags & 8192) != 0) {
                startTask(22);
            } else {
                createAddVoucherForm();
                showScreen(this.addVoucherForm);
            }
        }
        // Reached from screens other than the detail form, which returns earlier; each visit
        // starts with a new form and an empty pending list.
        if (c == this.registerCommand) {
            createNewNumberForm();
            this.pendingNumbers = new Vector();
            showScreen(this.newNumberForm);
        }
        if (c == this.preferencesCommand) {
            createOptionsForm();
            showScreen(this.optionsForm);
        }
        if (c == this.mainCommand) {
            refreshSavedList();
            showScreen(this.mainList);
        }
        if (c == this.historyCommand) {
            refreshHistoryList();
            showScreen(this.historyList);
        }
        if (c == this.supportCommand) {
            startTask(10);
        }
        if (c == this.creditCommand) {
            createCreditForm();
            showScreen(this.creditForm);
        }
        if (c == this.checkCommand) {
            startTask(13);
        }
        if (c == this.joinCommand) {
            startTask(14);
        }
        if (c == this.languageCommand) {
            createLanguageSettingForm();
            showScreen(this.languageSettingForm);
        }
        if (c == this.modeCommand) {
            createModeForm();
            showScreen(this.modeForm);
        }
        // The setting can only be opened while bit 256 is set.
        if ((this.featureFlags & 256) != 0 && c == this.accessNumberSettingCommand) {
            createAccessNumberSettingForm();
            showScreen(this.accessNumberSettingForm);
        }
        if (c == this.severalNumbersCommand) {
            createSeveralNumbersSettingForm();
            showScreen(this.severalNumbersSettingForm);
        }
        if (c == this.announceCommand) {
            createAnnounceSettingForm();
            showScreen(this.announceSettingForm);
        }
        if (c == this.routeSettingCommand) {
            createRouteSettingForm();
            showScreen(this.routeSettingForm);
        }
        if (c == this.prioritySettingCommand) {
            createPrioritySettingForm();
            showScreen(this.prioritySettingForm);
        }
        if (c == this.infoCommand) {
            createInfoForm(false);
            showScreen(this.infoForm);
        }
        if (c == this.advancedSettingCommand) {
            createAdvancedSettingForm();
            showScreen(this.advancedSettingForm);
        }
    }

    /**
     * Warns at most once a day when stored strings exceed 20,000 characters. lastWarningTime is
     * not saved here; the next saveState stores it.
     */
    public final void maybeShowWarning() {
        if (totalSize() > 20000 && lastWarningTime + 86400000L < System.currentTimeMillis()) {
            Alert msg = new Alert(this.helper.text(188), this.helper.text(136), null, AlertType.WARNING);
            msg.setTimeout(3000);
            this.display.setCurrent(msg, this.currentScreen);
            lastWarningTime = System.currentTimeMillis();
        }
    }

    /**
     * Sums the characters of every string in history and saved entries. History items wrap the
     * same arrays as saved entries, so an entry is counted once more for each history item.
     */
    public final int totalSize() {
        int total = 0;
        int r = this.historyEntries.size();
        while (true) {
            r--;
            if (r < 0) {
                break;
            }
            total += countEntryGroupChars((String[][][]) this.historyEntries.elementAt(r));
        }
        int t = this.savedEntries.size();
        while (true) {
            t--;
            if (t < 0) {
                return total;
            }
            total += countEntryChars((String[][]) this.savedEntries.elementAt(t));
        }
    }

    public final int countEntryChars(String[][] entry) {
        int total = 0;
        int i = entry.length;
        while (true) {
            i--;
            if (i < 0) {
                return total;
            }
            int j = entry[i].length;
            while (true) {
                j--;
                if (j < 0) {
                    break;
                }
                total += entry[i][j].length();
            }
        }
    }

    /**
     * group[0] holds the history time and group[1] the entry.
     */
    public final int countEntryGroupChars(String[][][] group) {
        int totalChars = 0;
        int i = group.length;
        while (true) {
            i--;
            if (i < 0) {
                return totalChars;
            }
            totalChars += countEntryChars(group[i]);
        }
    }

    /**
     * Collects garbage and waits 100 ms.
     */
    public static final void gcAndPause() {
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Record layout from version 3: feature flags, three times, target number, seven mode bytes
     * with a boolean among them, then extraFlags from version 5 and unlockFlags from version 4,
     * then entries and history. Records older than version 3 are ignored and defaults stay.
     */
    public final void loadState() {
        byte[] state = Support.loadRecord("cell_cabar", (byte) 2);
        if (state != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(state);
            DataInputStream dataStream = new DataInputStream(byteStream);
            try {
                int version = dataStream.readInt();
                if (version >= 3) {
                    this.featureFlags = dataStream.readInt();
                    lastSupportCheck = dataStream.readLong();
                    lastWarningTime = dataStream.readLong();
                    lastRateTime = dataStream.readLong();
                    this.targetNumber = dataStream.readUTF();
                    this.callMode = dataStream.readByte();
                    this.priorityMode = dataStream.readByte();
                    this.routeMode = dataStream.readByte();
                    this.accessNumberMode = dataStream.readByte();
                    this.advancedMode = dataStream.readByte();
                    this.languageChanged = dataStream.readBoolean();
                    this.announceMode = dataStream.readByte();
                    this.severalNumbersMode = dataStream.readByte();
                    if (version >= 5) {
                        if (version > 5) {
                            this.extraFlags = dataStream.readShort();
                        } else {
                            this.extraFlags = dataStream.readByte();
                        }
                    }
                    if (version >= 4) {
                        this.unlockFlags = dataStream.readInt();
                    }
                    // Entries are re-sorted and duplicates merged through insertOrFind with the
                    // priorityMode just read. If entries or history fail to parse, both lists
                    // start empty while the settings read so far are kept.
                    this.savedEntries = new Vector();
                    try {
                        readEntryList(this.savedEntries, dataStream, version);
                        readHistory(this.savedEntries, this.historyEntries, dataStream);
                    } catch (Exception e) {
                        this.savedEntries = new Vector();
                        this.historyEntries = new Vector();
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    dataStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Always writes version 6 in the order loadState reads, and stores the record even if writing
     * stopped early.
     */
    public final void saveState() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeInt(6);
            dataStream.writeInt(this.featureFlags);
            dataStream.writeLong(lastSupportCheck);
            dataStream.writeLong(lastWarningTime);
            dataStream.writeLong(lastRateTime);
            dataStream.writeUTF(this.targetNumber);
            dataStream.writeByte(this.callMode);
            dataStream.writeByte(this.priorityMode);
            dataStream.writeByte(this.routeMode);
            dataStream.writeByte(this.accessNumberMode);
            dataStream.writeByte(this.advancedMode);
            dataStream.writeBoolean(this.languageChanged);
            dataStream.writeByte(this.announceMode);
            dataStream.writeByte(this.severalNumbersMode);
            dataStream.writeShort(this.extraFlags);
            dataStream.writeInt(this.unlockFlags);
            writeEntries(this.savedEntries, dataStream);
            writeHistory(this.historyEntries, dataStream);
            byteStream.flush();
            dataStream.flush();
        } catch (IOException e) {
        } finally {
            try {
                byteStream.close();
                dataStream.close();
            } catch (Exception e) {
            }
        }
        Support.saveRecord("cell_cabar", (byte) 2, byteStream.toByteArray());
    }

    /**
     * Writes name, callback number, timestamp, count and numbers, then three fixed fields that
     * readEntry skips for records of version 5 or later.
     */
    public final void writeEntry(String[][] entry, DataOutputStream dataStream) throws IOException {
        dataStream.writeUTF(entry[0][0]);
        dataStream.writeUTF(entry[1][0]);
        dataStream.writeUTF(entry[3][0]);
        int numbers = entry[2].length;
        dataStream.writeInt(numbers);
        for (int r = 0; r < numbers; r++) {
            dataStream.writeUTF(entry[2][r]);
        }
        dataStream.writeByte(0);
        dataStream.writeShort(-1);
        dataStream.writeByte(0);
    }

    public final void writeEntries(Vector entries, DataOutputStream dataStream) throws IOException {
        int size = entries.size();
        dataStream.writeInt(size);
        for (int r = 0; r < size; r++) {
            writeEntry((String[][]) entries.elementAt(r), dataStream);
        }
    }

    /**
     * Rebuilds an entry through buildEntry; the fixed tail exists only from version 5 on.
     */
    public final String[][] readEntry(DataInputStream dataStream, int version) throws IOException {
        String name = dataStream.readUTF();
        String number = dataStream.readUTF();
        String timestamp = dataStream.readUTF();
        Vector phoneNumbers = new Vector();
        int count = dataStream.readInt();
        while (true) {
            count--;
            if (count < 0) {
                break;
            }
            phoneNumbers.addElement(dataStream.readUTF());
        }
        if (version >= 5) {
            dataStream.readByte();
            dataStream.readShort();
            dataStream.readByte();
        }
        return buildEntry(name, number, phoneNumbers, timestamp);
    }

    public final void readEntryList(Vector entries, DataInputStream dataStream, int version) throws IOException {
        int count = dataStream.readInt();
        while (true) {
            count--;
            if (count < 0) {
                return;
            }
            insertOrFind(entries, readEntry(dataStream, version), this.priorityMode);
        }
    }

    /**
     * Stores the time and the position of the matching saved entry, or -1 when none matches, so
     * history shares entries on reload.
     */
    public final void writeHistoryEntry(String[][][] entry, DataOutputStream dataStream) throws IOException {
        dataStream.writeUTF(entry[0][0][0]);
        dataStream.writeInt(this.savedEntries.indexOf(findEntry(this.savedEntries, entry[1])));
    }

    public final void writeHistory(Vector history, DataOutputStream dataStream) throws IOException {
        int numbers = history.size();
        dataStream.writeInt(numbers);
        for (int r = 0; r < numbers; r++) {
            writeHistoryEntry((String[][][]) history.elementAt(r), dataStream);
        }
    }

    /**
     * Resolves the stored position back to the saved entry, so the history item shares its array.
     */
    public final String[][][] readHistoryEntry(Vector entries, DataInputStream dataStream) throws IOException {
        String timestamp = dataStream.readUTF();
        return wrapEntry((String[][]) entries.elementAt(dataStream.readInt()), timestamp);
    }

    public final void readHistory(Vector entries, Vector history, DataInputStream dataStream) throws IOException {
        int count = dataStream.readInt();
        while (true) {
            count--;
            if (count < 0) {
                return;
            }
            history.addElement(readHistoryEntry(entries, dataStream));
        }
    }

    /**
     * LCDUI lists are rebuilt rather than edited, so each reference to the old list in the stack,
     * currentScreen and previousScreen is switched to the new one; commandAction compares screens
     * by identity and would otherwise miss them. A current old list is replaced on screen and the
     * pushed old instance popped.
     */
    public final void refreshHistoryList() {
        List oldHistory = this.historyList;
        createHistoryList();
        int index;
        while (true) {
            index = this.screenStack.indexOf(oldHistory);
            if (index < 0) {
                break;
            }
            this.screenStack.removeElementAt(index);
            this.screenStack.insertElementAt(this.historyList, index);
        }
        if (this.currentScreen == oldHistory) {
            showScreen(this.historyList);
            popScreen();
        }
        if (this.previousScreen == oldHistory) {
            this.previousScreen = this.historyList;
        }
    }

    /**
     * Same replacement as refreshHistoryList, for the main list.
     */
    public final void refreshSavedList() {
        List oldList = this.mainList;
        createMainList();
        int index;
        while (true) {
            index = this.screenStack.indexOf(oldList);
            if (index < 0) {
                break;
            }
            this.screenStack.removeElementAt(index);
            this.screenStack.insertElementAt(this.mainList, index);
        }
        if (this.currentScreen == oldList) {
            showScreen(this.mainList);
            popScreen();
        }
        if (this.previousScreen == oldList) {
            this.previousScreen = this.mainList;
        }
    }

    /**
     * Commands must exist before the forms and lists that add them; everything here is rebuilt
     * again after a language change.
     */
    public final void buildUi() {
        loadIcons();
        createCommands();
        createHomeForm();
        createHelpForm();
        createHistoryList();
        createMainList();
        gcAndPause();
    }

    /**
     * Labels come from the helper's texts. In LCDUI a lower priority number puts a command higher
     * in the menu, so OK and send, at 2, come before exit at 120.
     */
    public final void createCommands() {
        this.nextCommand = new Command(this.helper.text(175), Command.SCREEN, 4);
        this.cancelCommand = new Command(this.helper.text(93), Command.SCREEN, 5);
        this.selectCommand = new Command(this.helper.text(79), Command.SCREEN, 6);
        this.startCommand = new Command(this.helper.text(84), Command.SCREEN, 8);
        this.addItemCommand = new Command(this.helper.text(65), Command.SCREEN, 9);
        this.homeCommand = new Command(this.helper.text(20), Command.SCREEN, 115);
        this.addFieldCommand = new Command(this.helper.text(189), Command.SCREEN, 10);
        this.deleteCommand = new Command(this.helper.text(192), Command.SCREEN, 40);
        this.okCommand = new Command(this.helper.text(148), Command.SCREEN, 2);
        this.helpCommand = new Command(this.helper.text(15), Command.SCREEN, 115);
        this.statsCommand = new Command(this.helper.text(64), Command.SCREEN, 112);
        this.backCommand = new Command(this.helper.text(113), Command.BACK, 119);
        this.exitCommand = new Command(this.helper.text(1), Command.EXIT, 120);
        this.registerCommand = new Command(this.helper.text(162), Command.SCREEN, 113);
        this.newCallCommand = new Command(this.helper.text(109), Command.SCREEN, 9);
        this.sendCommand = new Command(this.helper.text(13), Command.SCREEN, 2);
        this.confirmCommand = new Command(this.helper.text(112), Command.SCREEN, 2);
        this.shareCommand = new Command(this.helper.text(115), Command.SCREEN, 3);
        this.transferCommand = new Command(this.helper.text(33), Command.SCREEN, 11);
        this.renameCommand = new Command(this.helper.text(147), Command.SCREEN, 50);
        this.editNumbersCommand = new Command(this.helper.text(172), Command.SCREEN, 55);
        this.ordersCommand = new Command(this.helper.text(201), Command.SCREEN, 61);
        this.balanceCommand = new Command(this.helper.text(114), Command.SCREEN, 60);
        this.creditCommand = new Command(this.helper.text(164), Command.SCREEN, 61);
        this.purchaseCommand = new Command(this.helper.text(183), Command.SCREEN, 62);
        this.priceCommand = new Command(this.helper.text(181), Command.SCREEN, 12);
        this.mainCommand = new Command(this.helper.text(141), Command.SCREEN, 16);
        this.historyCommand = new Command(this.helper.text(83), Command.SCREEN, 16);
        this.supportCommand = new Command(this.helper.text(31), Command.SCREEN, 102);
        this.pickContactCommand = new Command(this.helper.text(24), Command.SCREEN, 12);
        this.preferencesCommand = new Command(this.helper.text(47), Command.SCREEN, 66);
        this.checkCommand = new Command(this.helper.text(100), Command.SCREEN, 60);
        this.joinCommand = new Command(this.helper.text(186), Command.SCREEN, 59);
        this.routeSettingCommand = new Command(this.helper.text(167), Command.SCREEN, 10);
        this.prioritySettingCommand = new Command(this.helper.text(187), Command.SCREEN, 40);
        this.advancedSettingCommand = new Command(this.helper.text(143), Command.SCREEN, 100);
        this.languageCommand = new Command(this.helper.text(179), Command.SCREEN, 50);
        this.infoCommand = new Command(this.helper.text(127), Command.SCREEN, 63);
        this.modeCommand = new Command(this.helper.text(158), Command.SCREEN, 20);
        this.accessNumberSettingCommand = new Command(this.helper.text(166), Command.SCREEN, 25);
        this.groupCallCommand = new Command(this.helper.text(191), Command.SCREEN, 10);
        this.addVoucherCommand = new Command(this.helper.text(85), Command.SCREEN, 111);
        this.announceCommand = new Command(this.helper.text(80), Command.SCREEN, 95);
        this.wipeCommand = new Command(this.helper.text(253), Command.SCREEN, 1);
        this.plansCommand = new Command(this.helper.text(182), Command.SCREEN, 60);
        this.severalNumbersCommand = new Command(this.helper.text(37), Command.SCREEN, 94);
    }

    /**
     * Loads resources "/3" and "/4" into slots 0 and 1; a missing image leaves null, so its rows
     * show no icon.
     */
    public final void loadIcons() {
        this.icons = new Image[2];
        int count = this.icons.length;
        while (true) {
            count--;
            if (count < 0) {
                return;
            }
            try {
                this.icons[count] = Image.createImage(new StringBuffer().append("/").append(String.valueOf(count + 3)).toString());
            } catch (Exception e) {
                this.icons[count] = null;
            }
        }
    }

    /**
     * Built once, so repeated buildUi calls keep the same home form. The image "/0" is optional,
     * and the form is given to the helper as its home screen.
     */
    public final void createHomeForm() {
        if (this.homeForm == null) {
            Image img;
            try {
                img = Image.createImage("/0");
            } catch (Exception e) {
                img = null;
            }
            this.homeForm = new Form(this.helper.text(144));
            if (img != null) {
                this.homeForm.append(img);
            }
            this.homeForm.append(new StringBuffer().append(" \n").append(this.helper.text(17)).toString());
            this.homeForm.append(new StringBuffer().append(" \n").append(getAppProperty("MIDlet-Version")).append(" ").append("(").append(this.helper.text(242)).append(")").toString());
            this.homeForm.addCommand(this.startCommand);
            this.homeForm.setCommandListener(this);
            this.helper.homeScreen = this.homeForm;
        }
    }

    /**
     * A new log form for each action, so messages from earlier actions are not mixed in. Back is
     * removed before being added so the form holds it once.
     */
    public final void createLogForm() {
        this.logForm = new Form(this.helper.text(97));
        this.logForm.setCommandListener(this);
        this.logForm.removeCommand(this.exitCommand);
        this.logForm.removeCommand(this.backCommand);
        this.logForm.addCommand(this.backCommand);
    }

    /**
     * The first call after composeForm is cleared builds the form with one unnumbered field and a
     * hint item, adding add-field and contact commands only in advanced or several-numbers mode.
     * Later calls insert a field before the hint.
     */
    public final void addNumberField() {
        TextField tf;
        if (this.composeForm == null) {
            this.composeForm = new Form(this.helper.text(39));
            this.numberFields = new Vector();
            this.numberFields.addElement(new TextField(this.helper.text(39), "", 80, TextField.PHONENUMBER));
            int size = this.numberFields.size();
            for (int r = 0; r < size; r++) {
                this.composeForm.append((TextField) this.numberFields.elementAt(r));
            }
            this.composeForm.append(this.helper.text(118));
            this.composeForm.addCommand(this.backCommand);
            this.composeForm.addCommand(this.sendCommand);
            this.composeForm.addCommand(this.priceCommand);
            if (this.advancedMode != 0 || this.severalNumbersMode != 0) {
                this.composeForm.addCommand(this.addFieldCommand);
                this.composeForm.addCommand(this.pickContactCommand);
            }
            this.composeForm.addCommand(this.okCommand);
            this.composeForm.setCommandListener(this);
            return;
        }
        // Numbering starts once a third field is added: field 1 gets its number then, and the new
        // field is labelled 3.
        if (this.numberFields.size() == 2) {
            ((TextField) this.numberFields.elementAt(0)).setLabel(new StringBuffer().append(this.helper.text(39)).append(" ").append(1).toString());
        }
        tf = new TextField(new StringBuffer().append(this.helper.text(39)).append(" ").append(String.valueOf(this.numberFields.size() + 1)).toString(), "", 80, TextField.PHONENUMBER);
        this.numberFields.addElement(tf);
        this.composeForm.insert(this.composeForm.size() - 1, tf);
        // Removing and adding again ensures each command is present once, including when a new
        // call started without them.
        this.composeForm.removeCommand(this.addFieldCommand);
        this.composeForm.addCommand(this.addFieldCommand);
        this.composeForm.removeCommand(this.pickContactCommand);
        this.composeForm.addCommand(this.pickContactCommand);
    }

    /**
     * Memory figures from Support are shifted right by 10 to give kibibytes; example: 2,097,152 >>
     * 10 = 2048.
     */
    public final void createStatsForm() {
        this.statsForm = new Form(this.helper.text(26));
        this.statsForm.addCommand(this.backCommand);
        this.statsForm.setCommandListener(this);
        this.statsForm.append(new StringBuffer().append(this.helper.text(102)).append(" \n").append(this.helper.text(176)).append(" ").append(String.valueOf(Support.totalMemory >> 10)).append(this.helper.text(55)).append(" \n").append(this.helper.text(134)).append(" ").append(String.valueOf(Support.freeMemory >> 10)).append(this.helper.text(55)).append(" \n").toString());
        this.statsForm.append(" \n");
        this.statsForm.append(new StringBuffer().append(this.helper.text(129)).append(" \n").append(this.helper.text(176)).append(" ").append(String.valueOf(Support.peakTotal >> 10)).append(this.helper.text(55)).append(" \n").append(this.helper.text(134)).append(" ").append(String.valueOf(Support.peakFree >> 10)).append(this.helper.text(55)).append(" \n").toString());
    }

    public final void createSharingForm() {
        this.sharingForm = new Form(this.helper.text(100));
        this.sharingForm.append(this.helper.text(140));
        this.sharingForm.addCommand(this.nextCommand);
        this.sharingForm.addCommand(this.cancelCommand);
        this.sharingForm.setCommandListener(this);
    }

    /**
     * Help text is assembled from fixed texts chosen by feature bits and advancedMode; a feature
     * flag of 0 adds text 168.
     */
    public final void createHelpForm() {
        this.helpForm = new Form(this.helper.text(15));
        String tip = this.helper.text(139);
        if ((this.featureFlags & 1) != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(153)).toString();
        }
        if (this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(7)).toString();
        }
        if ((this.featureFlags & 8) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(157)).toString();
        }
        tip = new StringBuffer().append(tip).append(this.helper.text(42)).toString();
        tip = new StringBuffer().append(tip).append(this.helper.text(169)).toString();
        if (this.advancedMode == 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(135)).toString();
        }
        if ((this.featureFlags & 1) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(77)).toString();
        }
        if ((this.featureFlags & 256) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(130)).toString();
        }
        if ((this.featureFlags & 512) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(125)).toString();
        }
        if ((this.featureFlags & 6) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(170)).toString();
        }
        if ((this.featureFlags & 128) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(45)).toString();
        }
        if ((this.featureFlags & 64) != 0 && this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(75)).toString();
        }
        if (this.advancedMode != 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(38)).toString();
        }
        if (this.featureFlags == 0) {
            tip = new StringBuffer().append(tip).append(this.helper.text(168)).toString();
        }
        tip = new StringBuffer().append(tip).append(this.helper.text(51)).toString();
        this.helpForm.append(tip);
        this.helpForm.addCommand(this.backCommand);
        this.helpForm.setCommandListener(this);
    }

    /**
     * Rows run newest first, and the confirm command appears only with feature bit 1; an empty
     * history gets the placeholder row.
     */
    public final void createHistoryList() {
        this.historyList = new List(this.helper.text(83), List.IMPLICIT);
        if ((this.featureFlags & 1) != 0) {
            this.historyList.addCommand(this.confirmCommand);
        }
        this.historyList.addCommand(this.backCommand);
        this.historyList.setCommandListener(this);
        if (this.historyEntries.size() == 0) {
            this.historyList.append(this.helper.text(90), null);
            return;
        }
        int t = this.historyEntries.size();
        while (true) {
            t--;
            if (t < 0) {
                return;
            }
            String[][][] entry = (String[][][]) this.historyEntries.elementAt(t);
            this.historyList.append(describeEntry(entry), entryIcon(entry[1]));
        }
    }

    /**
     * Commands depend on feature bits and advancedMode; the support command appears only while
     * featureFlags is 0.
     */
    public final void createMainList() {
        this.mainList = new List(this.helper.text(141), List.IMPLICIT);
        this.mainList.addCommand(this.exitCommand);
        this.mainList.addCommand(this.registerCommand);
        if (this.advancedMode != 0) {
            this.mainList.addCommand(this.homeCommand);
        }
        this.mainList.addCommand(this.helpCommand);
        this.mainList.addCommand(this.creditCommand);
        this.mainList.addCommand(this.preferencesCommand);
        if (this.advancedMode != 0) {
            this.mainList.addCommand(this.infoCommand);
        }
        if ((this.featureFlags & 1) != 0) {
            this.mainList.addCommand(this.confirmCommand);
            this.mainList.addCommand(this.newCallCommand);
            if (this.advancedMode != 0 || this.severalNumbersMode != 0) {
                this.mainList.addCommand(this.groupCallCommand);
            }
        }
        if ((this.featureFlags & 8) != 0 && this.advancedMode != 0) {
            this.mainList.addCommand(this.transferCommand);
        }
        if ((this.featureFlags & 64) != 0 && this.advancedMode != 0) {
            this.mainList.addCommand(this.checkCommand);
        }
        if ((this.featureFlags & 128) != 0 && this.advancedMode != 0) {
            this.mainList.addCommand(this.joinCommand);
        }
        if (this.featureFlags == 0) {
            this.mainList.addCommand(this.supportCommand);
        }
        this.mainList.addCommand(this.historyCommand);
        this.mainList.setCommandListener(this);
        fillList(this.savedEntries, this.mainList);
    }

    public final void createSelectList() {
        this.selectList = new List(this.helper.text(141), List.IMPLICIT);
        this.selectList.addCommand(this.backCommand);
        this.selectList.addCommand(this.selectCommand);
        this.selectList.setCommandListener(this);
        fillList(this.savedEntries, this.selectList);
    }

    public final void createCreditForm() {
        this.creditForm = new Form(this.helper.text(164));
        this.creditForm.append(this.helper.text(32));
        this.creditForm.addCommand(this.backCommand);
        this.creditForm.addCommand(this.purchaseCommand);
        this.creditForm.addCommand(this.balanceCommand);
        this.creditForm.addCommand(this.ordersCommand);
        if ((this.featureFlags & 1024) != 0) {
            this.creditForm.addCommand(this.addVoucherCommand);
        }
        this.creditForm.addCommand(this.statsCommand);
        this.creditForm.setCommandListener(this);
    }

    /**
     * Per provider: code, display name and ';'-separated amounts, kept in parallel with the list
     * rows. The list and vectors are rebuilt each time, and the result tells whether any provider
     * arrived.
     */
    public final boolean readProviders(DataInputStream dataStream) throws IOException {
        this.providerList = new List(this.helper.text(72), List.IMPLICIT);
        this.providerAmounts = new Vector();
        this.providerCodes = new Vector();
        int len = dataStream.readByte();
        int n = len;
        while (true) {
            n--;
            if (n < 0) {
                break;
            }
            this.providerCodes.addElement(dataStream.readUTF());
            this.providerList.append(dataStream.readUTF(), null);
            this.providerAmounts.addElement(dataStream.readUTF());
        }
        this.providerList.addCommand(this.selectCommand);
        this.providerList.addCommand(this.plansCommand);
        this.providerList.addCommand(this.backCommand);
        this.providerList.setCommandListener(this);
        if (len > 0) {
            return true;
        }
        return false;
    }

    /**
     * Splits on ';': "5;10;20" gives 5, 10 and 20, a trailing ';' adds no empty row, and "5;;10"
     * keeps an empty middle row.
     */
    public final void createAmountForm(String body) {
        int end;
        Vector entries = new Vector();
        while (true) {
            end = body.indexOf(";");
            if (end < 0) {
                break;
            }
            entries.addElement(body.substring(0, end));
            if (end < body.length()) {
                body = body.substring(end + 1, body.length());
            }
        }
        if (body.length() > 0) {
            entries.addElement(body);
        }
        this.amountForm = new Form(this.helper.text(163));
        this.amountForm.append(this.helper.text(155));
        this.amountChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        int size = entries.size();
        for (int n = 0; n < size; n++) {
            this.amountChoice.append((String) entries.elementAt(n), null);
        }
        this.amountForm.append(this.amountChoice);
        this.amountForm.addCommand(this.selectCommand);
        this.amountForm.addCommand(this.backCommand);
        this.amountForm.setCommandListener(this);
    }

    /**
     * okMode chooses OK, which only saves, over confirm, which saves and orders; the hint differs
     * for single and several numbers.
     */
    public final void createNameForm(boolean multiNumbers, boolean okMode) {
        this.nameInputForm = new Form(this.helper.text(86));
        if (multiNumbers) {
            this.nameInputForm.append(this.helper.text(19));
        } else {
            this.nameInputForm.append(this.helper.text(5));
        }
        this.nameField = new TextField(this.helper.text(86), "", 30, TextField.ANY);
        this.nameInputForm.append(this.nameField);
        this.nameInputForm.addCommand(this.backCommand);
        if (okMode) {
            this.nameInputForm.addCommand(this.okCommand);
        } else {
            this.nameInputForm.addCommand(this.confirmCommand);
        }
        this.nameInputForm.setCommandListener(this);
    }

    public final void createLabelForm(boolean set) {
        this.labelForm = new Form(this.helper.text(147));
        if (set) {
            this.labelForm.append(this.helper.text(110));
        } else {
            this.labelForm.append(this.helper.text(92));
        }
        this.labelField = new TextField(this.helper.text(71), "", 30, TextField.ANY);
        this.labelForm.append(this.labelField);
        this.labelForm.addCommand(this.backCommand);
        this.labelForm.addCommand(this.okCommand);
        this.labelForm.setCommandListener(this);
    }

    /**
     * Pre-filled with the last target. For an existing entry it offers send and price; otherwise
     * start leads to compose.
     */
    public final void createTargetForm() {
        this.targetForm = new Form(this.helper.text(115));
        this.targetForm.append(this.helper.text(150));
        this.targetField = new TextField(this.helper.text(171), this.targetNumber, 80, TextField.PHONENUMBER);
        this.targetForm.append(this.targetField);
        this.targetForm.addCommand(this.backCommand);
        if (this.editingSelected) {
            this.targetForm.addCommand(this.sendCommand);
            this.targetForm.addCommand(this.priceCommand);
        } else {
            this.targetForm.addCommand(this.startCommand);
        }
        this.targetForm.addCommand(this.pickContactCommand);
        this.targetForm.setCommandListener(this);
    }

    /**
     * Shows the name, the call time when opened from history, and each number; commands follow
     * feature bits and advancedMode.
     */
    public final void createDetailForm() {
        this.detailForm = new Form(this.helper.text(131));
        if (this.selectedEntry != null) {
            String detail = new StringBuffer().append(this.helper.text(86)).append(" \n").append(this.selectedEntry[0][0]).append(" \n").append(" \n").toString();
            if (this.selectedHistoryEntry != null) {
                detail = new StringBuffer().append(detail).append(this.helper.text(82)).append(" \n").append(formatTime(this.selectedHistoryEntry[0][0][0])).append(" \n").append(" \n").toString();
            }
            detail = new StringBuffer().append(detail).append(this.helper.text(39)).toString();
            int size = this.selectedEntry[2].length;
            for (int r = 0; r < size; r++) {
                detail = new StringBuffer().append(detail).append(" \n").append(this.selectedEntry[2][r]).toString();
            }
            this.detailForm.append(detail);
        }
        if ((this.featureFlags & 1) != 0) {
            this.detailForm.addCommand(this.confirmCommand);
        }
        if ((this.featureFlags & 8) != 0 && this.advancedMode != 0) {
            this.detailForm.addCommand(this.shareCommand);
        }
        this.detailForm.addCommand(this.deleteCommand);
        this.detailForm.addCommand(this.renameCommand);
        this.detailForm.addCommand(this.editNumbersCommand);
        this.detailForm.addCommand(this.priceCommand);
        this.detailForm.addCommand(this.registerCommand);
        this.detailForm.addCommand(this.backCommand);
        this.detailForm.setCommandListener(this);
    }

    public final void createResultForm(String value) {
        this.resultForm = new Form(this.helper.text(114));
        this.resultForm.append(new StringBuffer().append(this.helper.text(94)).append(" \n").append(value).toString());
        this.resultForm.addCommand(this.backCommand);
        this.resultForm.setCommandListener(this);
    }

    public final void createOrdersForm() {
        this.ordersForm = new Form(this.helper.text(201));
        this.ordersForm.addCommand(this.backCommand);
        this.ordersForm.setCommandListener(this);
    }

    public final void createConfirmForm() {
        this.confirmForm = new Form(this.helper.text(162));
        this.confirmForm.append(this.helper.text(49));
        this.confirmForm.addCommand(this.nextCommand);
        this.confirmForm.addCommand(this.cancelCommand);
        this.confirmForm.setCommandListener(this);
    }

    /**
     * callMode must be 0 or 1, the only choice rows, since it is used as the selected index.
     */
    public final void createModeForm() {
        this.modeForm = new Form(this.helper.text(158));
        this.modeForm.append(this.helper.text(173));
        this.modeChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.modeChoice.append(this.helper.text(152), null);
        this.modeChoice.append(this.helper.text(98), null);
        this.modeChoice.setSelectedIndex(this.callMode, true);
        this.modeForm.append(this.modeChoice);
        this.modeForm.addCommand(this.okCommand);
        this.modeForm.addCommand(this.backCommand);
        this.modeForm.setCommandListener(this);
    }

    public final void createAccessNumberSettingForm() {
        this.accessNumberSettingForm = new Form(this.helper.text(166));
        this.accessNumberSettingForm.append(this.helper.text(159));
        this.accessNumberChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.accessNumberChoice.append(this.helper.text(50), null);
        this.accessNumberChoice.append(this.helper.text(103), null);
        this.accessNumberChoice.setSelectedIndex(this.accessNumberMode, true);
        this.accessNumberSettingForm.append(this.accessNumberChoice);
        this.accessNumberSettingForm.addCommand(this.okCommand);
        this.accessNumberSettingForm.addCommand(this.backCommand);
        this.accessNumberSettingForm.setCommandListener(this);
    }

    public final void createSeveralNumbersSettingForm() {
        this.severalNumbersSettingForm = new Form(this.helper.text(37));
        this.severalNumbersSettingForm.append(this.helper.text(151));
        this.severalNumbersChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.severalNumbersChoice.append(this.helper.text(184), null);
        this.severalNumbersChoice.append(this.helper.text(78), null);
        this.severalNumbersChoice.setSelectedIndex(this.severalNumbersMode, true);
        this.severalNumbersSettingForm.append(this.severalNumbersChoice);
        this.severalNumbersSettingForm.addCommand(this.okCommand);
        this.severalNumbersSettingForm.addCommand(this.backCommand);
        this.severalNumbersSettingForm.setCommandListener(this);
    }

    public final void createRouteSettingForm() {
        this.routeSettingForm = new Form(this.helper.text(167));
        this.routeSettingForm.append(this.helper.text(14));
        this.routeChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.routeChoice.append(this.helper.text(16), null);
        this.routeChoice.append(this.helper.text(18), null);
        this.routeChoice.setSelectedIndex(this.routeMode, true);
        this.routeSettingForm.append(this.routeChoice);
        if ((this.featureFlags & 6) != 0) {
            this.routeSettingForm.append(this.helper.text(60));
        }
        this.routeSettingForm.addCommand(this.okCommand);
        this.routeSettingForm.addCommand(this.backCommand);
        this.routeSettingForm.setCommandListener(this);
    }

    /**
     * Mode 3 selects row 0, mode 1 row 1 and any other mode row 2.
     */
    public final void createPrioritySettingForm() {
        this.prioritySettingForm = new Form(this.helper.text(187));
        this.prioritySettingForm.append(this.helper.text(56));
        this.priorityChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.priorityChoice.append(this.helper.text(12), null);
        this.priorityChoice.append(this.helper.text(0), null);
        this.priorityChoice.append(this.helper.text(30), null);
        this.priorityChoice.setSelectedIndex(this.priorityMode == 3 ? 0 : this.priorityMode == 1 ? 1 : 2, true);
        this.prioritySettingForm.append(this.priorityChoice);
        this.prioritySettingForm.addCommand(this.okCommand);
        this.prioritySettingForm.addCommand(this.backCommand);
        this.prioritySettingForm.setCommandListener(this);
    }

    public final void createAdvancedSettingForm() {
        this.advancedSettingForm = new Form(this.helper.text(143));
        this.advancedSettingForm.append(this.helper.text(57));
        this.advancedChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.advancedChoice.append(this.helper.text(184), null);
        this.advancedChoice.append(this.helper.text(78), null);
        this.advancedChoice.setSelectedIndex(this.advancedMode, true);
        this.advancedSettingForm.append(this.advancedChoice);
        this.advancedSettingForm.addCommand(this.okCommand);
        this.advancedSettingForm.addCommand(this.backCommand);
        this.advancedSettingForm.setCommandListener(this);
    }

    /**
     * The five labels are tied to indices 0 to 4 of Support.languageChoiceCodes; createOptionsForm
     * and the language handler use the same positions.
     */
    public final void createLanguageSettingForm() {
        this.languageSettingForm = new Form(this.helper.text(179));
        this.languageSettingForm.append(this.helper.text(179));
        this.languageChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.languageChoice.append(this.helper.text(244), null);
        this.languageChoice.append(this.helper.text(240), null);
        this.languageChoice.append(this.helper.text(211), null);
        this.languageChoice.append(this.helper.text(225), null);
        this.languageChoice.append(this.helper.text(226), null);
        int size = Support.languageChoiceCodes.length;
        for (int n = 0; n < size; n++) {
            if (this.helper.languageCodes[this.helper.languageIndex].equals(Support.languageChoiceCodes[n])) {
                this.languageChoice.setSelectedIndex(n, true);
            }
        }
        this.languageSettingForm.append(this.languageChoice);
        this.languageSettingForm.addCommand(this.okCommand);
        this.languageSettingForm.addCommand(this.backCommand);
        this.languageSettingForm.setCommandListener(this);
    }

    /**
     * Builds a text summary with one "-> value" line per setting and adds a command only for each
     * setting shown; which ones appear depends on advancedMode and feature bits.
     */
    public final void createOptionsForm() {
        this.optionsForm = new Form(this.helper.text(47));
        String settings = "";
        if (this.advancedMode != 0) {
            if ((this.featureFlags & 6) != 0) {
                settings = new StringBuffer().append(settings).append(this.helper.text(158)).append(" \n").append("-> ").append(this.callMode != 0 ? this.helper.text(98) : this.helper.text(152)).append(" \n").append(" \n").toString();
                this.optionsForm.addCommand(this.modeCommand);
            }
            if ((this.featureFlags & 256) != 0) {
                settings = new StringBuffer().append(settings).append(this.helper.text(166)).append(" \n").append("-> ").append(this.accessNumberMode != 0 ? this.helper.text(103) : this.helper.text(50)).append(" \n").append(" \n").toString();
                this.optionsForm.addCommand(this.accessNumberSettingCommand);
            }
            this.optionsForm.addCommand(this.supportCommand);
        }
        if ((this.featureFlags & 1) != 0 && this.advancedMode != 0) {
            settings = new StringBuffer().append(settings).append(this.helper.text(167)).append(" \n").append("-> ").append(this.routeMode != 0 ? this.helper.text(18) : this.helper.text(16)).append(" \n").append(" \n").toString();
            this.optionsForm.addCommand(this.routeSettingCommand);
        }
        if (this.advancedMode == 0) {
            settings = new StringBuffer().append(settings).append(this.helper.text(37)).append(" \n").append("-> ").append(this.severalNumbersMode != 0 ? this.helper.text(78) : this.helper.text(184)).append(" \n").append(" \n").toString();
            this.optionsForm.addCommand(this.severalNumbersCommand);
        }
        settings = new StringBuffer().append(settings).append(this.helper.text(187)).append(" \n").append("-> ").toString();
        switch (this.priorityMode) {
            case 1:
                settings = new StringBuffer().append(settings).append(this.helper.text(0)).toString();
                break;
            case 2:
                settings = new StringBuffer().append(settings).append(this.helper.text(30)).toString();
                break;
            case 3:
                settings = new StringBuffer().append(settings).append(this.helper.text(12)).toString();
                break;
            default:
                break;
        }
        settings = new StringBuffer().append(settings).append(" \n").append(" \n").toString();
        this.optionsForm.addCommand(this.prioritySettingCommand);
        if ((this.featureFlags & 512) != 0 && this.advancedMode != 0) {
            settings = new StringBuffer().append(settings).append(this.helper.text(80)).append(" \n").append("-> ").append(this.announceMode == 0 ? this.helper.text(116) : this.helper.text(68)).append(" \n").append(" \n").toString();
            this.optionsForm.addCommand(this.announceCommand);
        }
        settings = new StringBuffer().append(settings).append(this.helper.text(179)).append(" \n").append("-> ").toString();
        int size = Support.languageChoiceCodes.length;
        for (int n = 0; n < size; n++) {
            if (this.helper.languageCodes[this.helper.languageIndex].equals(Support.languageChoiceCodes[n])) {
                switch (n) {
                    case 0:
                        settings = new StringBuffer().append(settings).append(this.helper.text(244)).toString();
                        break;
                    case 1:
                        settings = new StringBuffer().append(settings).append(this.helper.text(240)).toString();
                        break;
                    case 2:
                        settings = new StringBuffer().append(settings).append(this.helper.text(211)).toString();
                        break;
                    case 3:
                        settings = new StringBuffer().append(settings).append(this.helper.text(225)).toString();
                        break;
                    case 4:
                        settings = new StringBuffer().append(settings).append(this.helper.text(226)).toString();
                        break;
                    default:
                        break;
                }
            }
        }
        settings = new StringBuffer().append(settings).append(" \n").append(" \n").toString();
        this.optionsForm.addCommand(this.languageCommand);
        settings = new StringBuffer().append(settings).append(this.helper.text(143)).append(" \n").append("-> ").append(this.advancedMode == 0 ? this.helper.text(184) : this.helper.text(78)).append(" \n").append(" \n").toString();
        this.optionsForm.addCommand(this.advancedSettingCommand);
        this.optionsForm.append(settings);
        this.optionsForm.addCommand(this.backCommand);
        this.optionsForm.setCommandListener(this);
    }

    /**
     * Box order maps to bits 1, 8, 16, 32, 64, 128, 256, 2, 4, 512 and 1024, as read back by the
     * features handler.
     */
    public final void createFeaturesForm() {
        this.featuresForm = new Form(this.helper.text(47));
        this.featureChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.featureChoice.append(this.helper.text(251), null);
        this.featureChoice.append(this.helper.text(230), null);
        this.featureChoice.append(this.helper.text(206), null);
        this.featureChoice.append(this.helper.text(250), null);
        this.featureChoice.append(this.helper.text(241), null);
        this.featureChoice.append(this.helper.text(203), null);
        this.featureChoice.append(this.helper.text(210), null);
        this.featureChoice.append(this.helper.text(217), null);
        this.featureChoice.append(this.helper.text(238), null);
        this.featureChoice.append(this.helper.text(222), null);
        this.featureChoice.append(this.helper.text(208), null);
        this.featureChoice.setSelectedIndex(0, (this.featureFlags & 1) != 0);
        this.featureChoice.setSelectedIndex(1, (this.featureFlags & 8) != 0);
        this.featureChoice.setSelectedIndex(2, (this.featureFlags & 16) != 0);
        this.featureChoice.setSelectedIndex(3, (this.featureFlags & 32) != 0);
        this.featureChoice.setSelectedIndex(4, (this.featureFlags & 64) != 0);
        this.featureChoice.setSelectedIndex(5, (this.featureFlags & 128) != 0);
        this.featureChoice.setSelectedIndex(6, (this.featureFlags & 256) != 0);
        this.featureChoice.setSelectedIndex(7, (this.featureFlags & 2) != 0);
        this.featureChoice.setSelectedIndex(8, (this.featureFlags & 4) != 0);
        this.featureChoice.setSelectedIndex(9, (this.featureFlags & 512) != 0);
        this.featureChoice.setSelectedIndex(10, (this.featureFlags & 1024) != 0);
        this.featuresForm.append(this.featureChoice);
        this.featuresForm.addCommand(this.wipeCommand);
        this.featuresForm.addCommand(this.okCommand);
        this.featuresForm.addCommand(this.backCommand);
        this.featuresForm.setCommandListener(this);
    }

    /**
     * The intro text and phone field are items 0 and 1, so queued numbers are inserted from index
     * 2.
     */
    public final void createNewNumberForm() {
        this.newNumberForm = new Form(this.helper.text(162));
        this.newNumberForm.append(this.helper.text(52));
        this.phoneField = new TextField(this.helper.text(23), "", 80, TextField.PHONENUMBER);
        this.newNumberForm.append(this.phoneField);
        this.newNumberForm.addCommand(this.pickContactCommand);
        this.newNumberForm.addCommand(this.addFieldCommand);
        this.newNumberForm.addCommand(this.addItemCommand);
        this.newNumberForm.addCommand(this.backCommand);
        this.newNumberForm.setCommandListener(this);
    }

    /**
     * alternate shows text 73 with next and cancel; otherwise text 117 with back.
     */
    public final void createInfoForm(boolean alternate) {
        this.infoForm = new Form(this.helper.text(127));
        if (alternate) {
            this.infoForm.append(this.helper.text(73));
            this.infoForm.addCommand(this.nextCommand);
            this.infoForm.addCommand(this.cancelCommand);
        } else {
            this.infoForm.append(this.helper.text(117));
            this.infoForm.addCommand(this.backCommand);
        }
        this.infoForm.setCommandListener(this);
    }

    public final void createAddVoucherForm() {
        this.addVoucherForm = new Form(this.helper.text(85));
        this.addVoucherForm.append(this.helper.text(111));
        this.voucherField = new TextField(this.helper.text(132), "", 30, TextField.ANY);
        this.addVoucherForm.append(this.voucherField);
        this.addVoucherForm.addCommand(this.backCommand);
        this.addVoucherForm.addCommand(this.addItemCommand);
        this.addVoucherForm.setCommandListener(this);
    }

    public final void createVoucherTypeList() {
        this.voucherTypeList = new List(this.helper.text(85), List.IMPLICIT);
        for (int n = 0; n < this.voucherTypes.length; n++) {
            this.voucherTypeList.append((String) this.voucherTypes[n].elementAt(0), null);
        }
        if (this.voucherTypeList.size() == 0) {
            this.voucherTypeList.append(this.helper.text(90), null);
        }
        this.voucherTypeList.addCommand(this.backCommand);
        this.voucherTypeList.addCommand(this.selectCommand);
        this.voucherTypeList.setCommandListener(this);
    }

    /**
     * Field constraints come from the server, with NUMERIC widened to DECIMAL. amountChoice is
     * replaced, or set to null when the type has no amounts, which submitVoucherTopUp checks.
     */
    public final void createVoucherTypeForm() {
        this.voucherTypeForm = new Form(this.helper.text(85));
        this.voucherField = new TextField(this.helper.text(132), "", 30, TextField.ANY);
        this.voucherTypeForm.append(this.voucherField);
        Vector voucherType = this.voucherTypes[this.voucherTypeList.getSelectedIndex()];
        Vector[] fields = (Vector[]) voucherType.elementAt(3);
        this.voucherFields = new TextField[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int constraints = ((Integer) fields[i].elementAt(2)).intValue();
            if (constraints == TextField.NUMERIC) {
                constraints = TextField.DECIMAL;
            }
            this.voucherFields[i] = new TextField((String) fields[i].elementAt(0), "", 100, constraints);
            this.voucherTypeForm.append(this.voucherFields[i]);
        }
        String[] options = (String[]) voucherType.elementAt(2);
        if (options.length > 0) {
            this.amountChoice = new ChoiceGroup(this.helper.text(232), ChoiceGroup.EXCLUSIVE);
            for (int n = 0; n < options.length; n++) {
                this.amountChoice.append(options[n], null);
            }
            this.voucherTypeForm.append(this.amountChoice);
        } else {
            this.amountChoice = null;
        }
        this.voucherTypeForm.addCommand(this.backCommand);
        this.voucherTypeForm.addCommand(this.selectCommand);
        this.voucherTypeForm.setCommandListener(this);
    }

    public final void createAnnounceSettingForm() {
        this.announceSettingForm = new Form(this.helper.text(80));
        this.announceSettingForm.append(this.helper.text(99));
        this.announceChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        this.announceChoice.append(this.helper.text(116), null);
        this.announceChoice.append(this.helper.text(68), null);
        this.announceChoice.setSelectedIndex(this.announceMode, true);
        this.announceSettingForm.append(this.announceChoice);
        this.announceSettingForm.addCommand(this.okCommand);
        this.announceSettingForm.addCommand(this.backCommand);
        this.announceSettingForm.setCommandListener(this);
    }

    public final void createConfirmSendForm() {
        this.confirmSendForm = new Form(this.helper.text(15));
        this.confirmSendForm.append(this.helper.text(178));
        this.confirmSendForm.addCommand(this.confirmCommand);
        this.confirmSendForm.addCommand(this.backCommand);
        this.confirmSendForm.setCommandListener(this);
    }

    /**
     * A text box of up to 480 characters, pre-filled with text 215.
     */
    public final void createMessageBox() {
        this.messageBox = new TextBox(this.helper.text(248), this.helper.text(215), 480, TextField.ANY);
        this.messageBox.addCommand(this.startCommand);
        this.messageBox.addCommand(this.backCommand);
        this.messageBox.setCommandListener(this);
    }

    /**
     * Accepting sets unlockFlags bit 2 in commandAction.
     */
    public final void createFirstUseForm() {
        this.firstUseForm = new Form(this.helper.text(246));
        this.firstUseForm.append(this.helper.text(220));
        this.firstUseForm.addCommand(this.nextCommand);
        this.firstUseForm.addCommand(this.cancelCommand);
        this.firstUseForm.setCommandListener(this);
    }

    /**
     * Accepting sets unlockFlags bit 4 in commandAction.
     */
    public final void createSecondUseForm() {
        this.secondUseForm = new Form(this.helper.text(246));
        this.secondUseForm.append(this.helper.text(249));
        this.secondUseForm.addCommand(this.nextCommand);
        this.secondUseForm.addCommand(this.cancelCommand);
        this.secondUseForm.setCommandListener(this);
    }
}
