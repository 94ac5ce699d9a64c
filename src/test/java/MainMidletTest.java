/*
 * Drives the MIDlet end to end through its screens, one test per job, pressing soft keys with the
 * Phone helpers. Each test checks both what the screens show and what the ServiceStub recorded.
 * All tests share one running MIDlet and one stub, started once by startPhone, so saved entries,
 * history and counters carry over between tests. That is why tests read counters such as
 * stub.orders before acting and then compare the difference. defaults restores the modes and
 * feature flags before each test, after background work has finished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// one test a job of the MIDlet, through its screens, against the stand-in service
public class MainMidletTest extends Phone {

    /**
     * Phone.start returns at once if the MIDlet is already running, so the emulator and the stub
     * start only one time.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    static void contains(String shown, String part) {
        // The failure message carries the whole shown text, so a missing part can be traced in the
        // report.
        assertTrue("missing " + part + " in:\n" + shown, shown.indexOf(part) >= 0);
    }

    static String[] lastOrder() {
        // The newest element of the stub's history, as a String array; tests read its slots, such
        // as [4] for how the call was placed.
        return (String[]) stub.history.lastElement();
    }

    // new call with the numbers typed in, named when asked
    static void call(String name, String number) throws Exception {
        // Sending from the compose form leads to the name form, where confirm places the order
        // under that name.
        press(midlet.sendCommand, compose(number));
        midlet.nameField.setString(name);
        press(midlet.confirmCommand, await(midlet.nameInputForm));
    }

    // what a test changed in the modes goes back to the start's
    @Before
    public void defaults() throws Exception {
        // Waits for running workers first, so the reset does not mix with work the previous test
        // started.
        idle();
        midlet.callMode = 0;
        midlet.accessNumberMode = 0;
        midlet.severalNumbersMode = 0;
        midlet.routeMode = 1;
        midlet.featureFlags = ServiceStub.ALL_FEATURES;
        stub.featureFlags = ServiceStub.ALL_FEATURES;
    }

    /**
     * Holds in any test order: seen only grows, and its first three titles are the splash and the
     * two screens shown at start.
     */
    @Test
    public void startShowsTheSplashThenTheHelpThenTheMainList() {
        assertEquals(t(144), seen.elementAt(0));
        contains(text(midlet.homeForm), t(17));
        assertEquals(t(15), seen.elementAt(1));
        assertEquals(t(141), seen.elementAt(2));
    }

    @Test
    public void newCallWithTwoNumbersIsOrderedSavedAndOffersToRegisterThem() throws Exception {
        // Group calls need advanced mode. Both numbers go into one order, and 004930111111 appears
        // in the log as +4930111111. The entry keeps both numbers in entry[2], and the newest
        // history item points at that same entry array.
        advanced(true);
        home();
        press(midlet.groupCallCommand, midlet.mainList);
        type(0, "004930111111");
        type(1, "+33111111111");
        press(midlet.sendCommand, await(midlet.composeForm));
        midlet.nameField.setString("Berlin Paris");
        int orders = stub.orders;
        press(midlet.confirmCommand, await(midlet.nameInputForm));
        String log = awaitText(t(160));
        assertEquals(orders + 1, stub.orders);
        contains(log, t(62) + " " + lastOrder()[3]);
        contains(log, "+4930111111 \n");
        contains(log, "+33111111111 \n");
        String[][] entry = entry("Berlin Paris");
        assertEquals(2, entry[2].length);
        assertSame(entry, ((String[][][]) midlet.historyEntries.lastElement())[1]);
        awaitText(t(49));
        // After the order, the MIDlet offers to register the new numbers, and next registers both
        // with the service.
        press(midlet.nextCommand, midlet.confirmForm);
        contains(awaitText(t(3)), "+33111111111");
        assertTrue(stub.registered.contains("+4930111111"));
        assertTrue(stub.registered.contains("+33111111111"));
    }

    @Test
    public void directCallDialsTheAccessNumberThatTheServiceGives() throws Exception {
        midlet.callMode = 1;
        stub.registered.addElement("+441234567890");
        call("London", "+441234567890");
        awaitText(t(160));
        assertEquals("Access number " + stub.accessNumber, lastOrder()[4]);
        assertEquals(stub.accessNumber, entry("London")[1][0]);
        // called again, the entry dials its access number without a new order
        int orders = stub.orders;
        int calls = midlet.historyEntries.size();
        home();
        select(midlet.mainList, "London");
        press(midlet.confirmCommand, midlet.mainList);
        idle();
        // A second call reuses the stored access number: the order count stays the same and only
        // the history grows by one.
        assertEquals(orders, stub.orders);
        assertEquals(calls + 1, midlet.historyEntries.size());
    }

    @Test
    public void saveWithoutCalling() throws Exception {
        int orders = stub.orders;
        press(midlet.okCommand, compose("+3912345678"));
        midlet.nameField.setString("Rome");
        press(midlet.okCommand, await(midlet.nameInputForm));
        contains(text(await(midlet.mainList)), "Rome");
        assertEquals("+3912345678", entry("Rome")[2][0]);
        assertEquals(orders, stub.orders);
    }

    @Test
    public void callASavedEntryThenAgainFromTheHistory() throws Exception {
        saved("Madrid", new String[] {"+34915551234"});
        stub.registered.addElement("+34915551234");
        int orders = stub.orders;
        home();
        select(midlet.mainList, "Madrid");
        press(midlet.confirmCommand, midlet.mainList);
        awaitText(t(160));
        home();
        press(midlet.historyCommand, midlet.mainList);
        List history = (List) await(midlet.historyList);
        contains(history.getString(0), "Madrid");
        history.setSelectedIndex(0, true);
        press(midlet.confirmCommand, history);
        awaitText(t(160));
        assertEquals(orders + 2, stub.orders);
        contains(lastOrder()[5], "+34915551234");
    }

    @Test
    public void priceCheckShowsEachNumbersPrice() throws Exception {
        press(midlet.priceCommand, compose("+4930222222"));
        String log = awaitText(t(44));
        contains(log, t(11));
        contains(log, "+4930222222: " + ServiceStub.money(ServiceStub.rate("+4930222222") + ServiceStub.CALLBACK_LEG));
    }

    @Test
    public void callForAnotherPersonThenCheckTheConfirmation() throws Exception {
        advanced(true);
        home();
        press(midlet.transferCommand, midlet.mainList);
        midlet.targetField.setString("+4930999999");
        press(midlet.startCommand, await(midlet.targetForm));
        stub.registered.addElement("+4930888888");
        type(0, "+4930888888");
        press(midlet.sendCommand, await(midlet.composeForm));
        midlet.nameField.setString("For Eva");
        press(midlet.confirmCommand, await(midlet.nameInputForm));
        awaitText(t(140));
        assertEquals("Callback to +4930999999", lastOrder()[4]);
        press(midlet.nextCommand, midlet.sharingForm);
        awaitText(t(197));
    }

    @Test
    public void entryDetailsRenameEditNumbersAndDelete() throws Exception {
        String[][] entry = saved("Lyon", new String[] {"+33472345678"});
        home();
        select(midlet.mainList, "Lyon");
        press(List.SELECT_COMMAND, midlet.mainList);
        press(midlet.renameCommand, await(midlet.detailForm));
        midlet.labelField.setString("Lyon office");
        press(midlet.okCommand, await(midlet.labelForm));
        assertEquals("Lyon office", entry[0][0]);
        press(midlet.editNumbersCommand, await(midlet.detailForm));
        type(0, "+33478765432");
        press(midlet.okCommand, await(midlet.composeForm));
        assertEquals("+33478765432", entry[2][0]);
        contains(text(await(midlet.detailForm)), "+33478765432");
        press(midlet.deleteCommand, midlet.detailForm);
        assertNull(entry("Lyon office"));
    }

    @Test
    public void registerNumbers() throws Exception {
        home();
        press(midlet.registerCommand, midlet.mainList);
        Form form = (Form) await(midlet.newNumberForm);
        midlet.phoneField.setString("12345");
        press(midlet.addItemCommand, form);
        awaitText(t(101) + " (12345)");
        assertFalse(stub.registered.contains("12345"));
        home();
        press(midlet.registerCommand, midlet.mainList);
        midlet.phoneField.setString("+4930333333");
        press(midlet.addItemCommand, await(midlet.newNumberForm));
        awaitText(t(3));
        assertTrue(stub.registered.contains("+4930333333"));
    }

    /**
     * Opens the credit form from the main list for the credit commands.
     */
    static Displayable credit() throws Exception {
        home();
        press(midlet.creditCommand, midlet.mainList);
        return await(midlet.creditForm);
    }

    @Test
    public void balance() throws Exception {
        // The balance screen shows the stub's credit in money format.
        press(midlet.balanceCommand, credit());
        contains(awaitText(t(94)), ServiceStub.money(stub.credit));
    }

    @Test
    public void recentOrdersShowWhatTheServiceKeeps() throws Exception {
        stub.history.addElement(new String[] {"Call 99", "order-99", "Price", "0.10 EUR", "+4930123123"});
        press(midlet.ordersCommand, credit());
        String shown = awaitText("order-99");
        contains(shown, "Call 99 \n" + t(165) + " \norder-99 \n" + t(198) + " \n+4930123123 \nPrice = 0.10 EUR \n" + t(58));
    }

    /**
     * Opens the purchase list from the credit form and waits until the provider names have loaded.
     */
    static List providers() throws Exception {
        press(midlet.purchaseCommand, credit());
        awaitText("PayPal");
        return midlet.providerList;
    }

    @Test
    public void buyCreditIsRefusedWhileUnpaid() throws Exception {
        List providers = providers();
        select(providers, "PayPal");
        press(midlet.selectCommand, providers);
        contains(text(await(midlet.amountForm)), "25");
        midlet.amountChoice.setSelectedIndex(2, true);
        long credit = stub.credit;
        press(midlet.selectCommand, midlet.amountForm);
        awaitText(t(174));
        assertEquals(credit, stub.credit);
    }

    @Test
    public void plans() throws Exception {
        press(midlet.plansCommand, providers());
        contains(awaitText(t(25)), t(133) + " from ");
    }

    @Test
    public void voucherIsRedeemedOnce() throws Exception {
        press(midlet.addVoucherCommand, credit());
        Form form = (Form) await(midlet.addVoucherForm);
        midlet.voucherField.setString("1111");
        long credit = stub.credit;
        press(midlet.addItemCommand, form);
        contains(awaitText(t(67)), ServiceStub.money(1000) + " added");
        assertEquals(credit + 1000, stub.credit);
        press(midlet.addItemCommand, form);
        awaitText(t(106));
        assertEquals(credit + 1000, stub.credit);
    }

    @Test
    public void typedVoucherSendsItsFieldsEncoded() throws Exception {
        midlet.featureFlags |= 8192;
        press(midlet.addVoucherCommand, credit());
        awaitText("Gift card");
        select(midlet.voucherTypeList, "Gift card");
        press(midlet.selectCommand, midlet.voucherTypeList);
        Form form = (Form) await(midlet.voucherTypeForm);
        midlet.voucherField.setString("2222");
        midlet.voucherFields[0].setString("Ann");
        long credit = stub.credit;
        press(midlet.selectCommand, form);
        contains(awaitText(t(197)), ServiceStub.money(500) + " added");
        assertEquals(credit + 500, stub.credit);
    }

    @Test
    public void memoryStatistics() throws Exception {
        press(midlet.statsCommand, credit());
        String shown = text(await(midlet.statsForm));
        assertTrue(Support.totalMemory > 0);
        contains(shown, t(129) + " \n" + t(176) + " " + (Support.peakTotal >> 10) + t(55));
    }

    @Test
    public void callModeOption() throws Exception {
        advanced(true);
        contains(setOption(midlet.modeCommand, 1), t(158) + " \n-> " + t(98));
        assertEquals("1", stub.callMode);
        // saved with the mode it had, the mode stays
        contains(setOption(midlet.modeCommand, 1), t(158) + " \n-> " + t(98));
        assertEquals("1", stub.callMode);
        contains(setOption(midlet.modeCommand, 0), t(158) + " \n-> " + t(152));
        assertEquals("3", stub.callMode);
    }

    @Test
    public void announceOption() throws Exception {
        advanced(true);
        contains(setOption(midlet.announceCommand, 0), t(80) + " \n-> " + t(116));
        assertEquals("0", stub.announce);
        contains(setOption(midlet.announceCommand, 1), t(80) + " \n-> " + t(68));
        assertEquals("1", stub.announce);
        contains(setOption(midlet.announceCommand, 1), t(80) + " \n-> " + t(68));
        assertEquals("1", stub.announce);
    }

    @Test
    public void routeOption() throws Exception {
        advanced(true);
        contains(setOption(midlet.routeSettingCommand, 0), t(167) + " \n-> " + t(16));
        assertEquals(0, midlet.routeMode);
    }

    @Test
    public void accessNumberOptionAsksBeforeACallThroughIt() throws Exception {
        advanced(true);
        contains(setOption(midlet.accessNumberSettingCommand, 1), t(166) + " \n-> " + t(103));
        saved("Nice", new String[] {"+33493111111"});
        stub.registered.addElement("+33493111111");
        home();
        select(midlet.mainList, "Nice");
        press(midlet.confirmCommand, midlet.mainList);
        awaitText(t(178));
        press(midlet.confirmCommand, midlet.confirmSendForm);
        awaitText(t(160));
        assertEquals("Access number " + stub.accessNumber, lastOrder()[4]);
    }

    @Test
    public void severalNumbersOptionOffersTheGroupCall() throws Exception {
        advanced(false);
        assertFalse(commands(midlet.mainList).contains(midlet.groupCallCommand));
        contains(setOption(midlet.severalNumbersCommand, 1), t(37) + " \n-> " + t(78));
        assertTrue(commands(midlet.mainList).contains(midlet.groupCallCommand));
    }

    @Test
    public void sortOrderOption() throws Exception {
        saved("Zeta group", new String[] {"+4930444444", "+4930555555"});
        saved("Alpha", new String[] {"+4930666666"});
        setOption(midlet.prioritySettingCommand, 1);
        String shown = text(midlet.mainList);
        assertTrue(shown.indexOf("Zeta group") < shown.indexOf("Alpha"));
        contains(setOption(midlet.prioritySettingCommand, 0), t(187) + " \n-> " + t(12));
        shown = text(midlet.mainList);
        assertTrue(shown.indexOf("Alpha") < shown.indexOf("Zeta group"));
    }

    @Test
    public void languageOptionSwitchesTheTextsAndTellsTheServiceOnce() throws Exception {
        int told = stub.languageRequests;
        contains(setOption(midlet.languageCommand, 1), "-> Deutsch");
        assertEquals("Optionen", midlet.optionsForm.getTitle());
        assertEquals("Gespeichert", midlet.mainList.getTitle());
        press(midlet.balanceCommand, credit());
        awaitText(t(94));
        press(midlet.balanceCommand, credit());
        awaitText(t(94));
        assertEquals(told + 1, stub.languageRequests);
        assertEquals("de", stub.language);
        contains(setOption(midlet.languageCommand, 0), "-> English");
        assertEquals("Options", midlet.optionsForm.getTitle());
    }

    @Test
    public void advancedModeOption() throws Exception {
        contains(setOption(midlet.advancedSettingCommand, 1), t(143) + " \n-> " + t(78));
        contains(text(midlet.helpForm), t(7));
    }

    @Test
    public void supportCheckTakesTheServicesFeatures() throws Exception {
        advanced(true);
        stub.featureFlags = ServiceStub.ALL_FEATURES & ~8;
        home();
        press(midlet.preferencesCommand, midlet.mainList);
        press(midlet.supportCommand, await(midlet.optionsForm));
        idle();
        assertEquals(stub.featureFlags, midlet.featureFlags);
        assertFalse(commands(midlet.mainList).contains(midlet.transferCommand));
    }

    @Test
    public void checkConfirmationTellsWhetherTheServiceConfirmed() throws Exception {
        advanced(true);
        int orders = stub.orders;
        stub.orders = 0;
        midlet.pendingNumbers = new java.util.Vector();
        home();
        press(midlet.checkCommand, midlet.mainList);
        awaitText(t(10));
        stub.orders = Math.max(orders, 1);
        home();
        press(midlet.checkCommand, midlet.mainList);
        awaitText(t(197));
    }

    @Test
    public void joinOnlyOnce() throws Exception {
        advanced(true);
        home();
        press(midlet.joinCommand, midlet.mainList);
        awaitText(t(197));
        assertTrue(stub.joined);
        home();
        press(midlet.joinCommand, midlet.mainList);
        awaitText(t(174) + " (1)");
    }

    @Test
    public void helpAndInfoScreens() throws Exception {
        advanced(true);
        home();
        press(midlet.helpCommand, midlet.mainList);
        contains(text(await(midlet.helpForm)), t(139) + t(153) + t(7));
        home();
        press(midlet.infoCommand, midlet.mainList);
        contains(text(await(midlet.infoForm)), t(117));
        press(midlet.backCommand, midlet.infoForm);
        contains(text(await(midlet.infoForm)), t(73));
        press(midlet.nextCommand, midlet.infoForm);
        await(midlet.mainList);
    }

    @Test
    public void hiddenFeatureSwitchesAndWipeAtTheNextStart() throws Exception {
        saved("Wiped", new String[] {"+4930777777"});
        home();
        press(midlet.registerCommand, midlet.mainList);
        midlet.phoneField.setString("342536");
        press(midlet.addItemCommand, await(midlet.newNumberForm));
        Form features = (Form) await(midlet.featuresForm);
        press(midlet.wipeCommand, features);
        awaitText(t(234));
        midlet.featureChoice.setSelectedIndex(3, false);
        press(midlet.okCommand, features);
        assertEquals(ServiceStub.ALL_FEATURES & ~32, midlet.featureFlags);
        assertNotNull(entry("Wiped"));
        assertTrue(restart());
        assertEquals(0, midlet.savedEntries.size());
        assertEquals(ServiceStub.ALL_FEATURES, midlet.featureFlags);
    }

    @Test
    public void ratePromptWhenTheCreditIsLow() throws Exception {
        long credit = stub.credit;
        stub.credit = ServiceStub.LOW_CREDIT - 1;
        press(midlet.balanceCommand, credit());
        awaitText(t(94));
        stub.credit = credit;
        idle();
        midlet.openMainMenu();
        awaitText(t(43));
        press(midlet.nextCommand, midlet.rateForm);
        awaitText("PayPal");
        assertTrue(MainMidlet.lastRateTime > 0);
    }

    @Test
    public void firstUseNoticesLeadOnToTheMainList() throws Exception {
        midlet.featureFlags |= 0x800 | 0x1000;
        midlet.unlockFlags = 0;
        idle();
        midlet.openMainMenu();
        press(midlet.startCommand, await(midlet.helpForm));
        awaitText(t(220));
        press(midlet.cancelCommand, midlet.firstUseForm);
        await(midlet.mainList);
        assertEquals(1, midlet.unlockFlags);
        midlet.unlockFlags = 0;
        midlet.openMainMenu();
        press(midlet.startCommand, await(midlet.helpForm));
        awaitText(t(220));
        press(midlet.nextCommand, midlet.firstUseForm);
        awaitText(t(249));
        press(midlet.nextCommand, midlet.secondUseForm);
        await(midlet.mainList);
        assertEquals(1 | 2 | 4, midlet.unlockFlags);
    }

    @Test
    public void storeSurvivesARestart() throws Exception {
        saved("Oslo", new String[] {"+4721111111"});
        midlet.routeMode = 0;
        midlet.saveState();
        int calls = midlet.historyEntries.size();
        assertFalse(restart());
        contains(text(midlet.mainList), "Oslo");
        assertEquals(0, midlet.routeMode);
        assertEquals(calls, midlet.historyEntries.size());
    }
}
