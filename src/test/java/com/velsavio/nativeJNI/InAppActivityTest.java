/*
 * Runs InAppActivity end to end under Robolectric against a local GameServer. It drives the static
 * entry points the native engine calls: payment, scores, redeem codes, diamonds, cloud saves,
 * sharing, analytics and device facts. Results are checked as EngineCalls entries, toasts, logged
 * analytics and share lines, started intents and preferences. setUp gives each test a fresh server
 * and an empty EngineCalls record. tearDown stops the server and resets the billing answer on the
 * Dorrevik singleton, so one test's paid state never leaks into the next. Background work is
 * awaited by polling while idling the main looper.
 */
package com.velsavio.nativeJNI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.sun.net.httpserver.HttpServer;
import com.velsavio.engine.EngineCalls;
import com.velsavio.framework.R;
import com.velsavio.server.GameServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

    /**
     * These request keys hold file paths. The round-trip test writes a file for each and checks
     * that the file is restored byte for byte.
     */
    private static final String[] SAVE_KEYS = { "achPath", "proPath", "filePathHiscore",
            "filePathglobal_settings", "filePathspeedrun_virus" };

    private Application app;
    private GameServer server;
    /**
     * The upScore pending-score file holds one "board,name,score" entry, which becomes "" once the
     * server accepts it.
     */
    private SharedPreferences scores;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (Robolectric has none): the server keeps saves per device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        scores = app.getSharedPreferences("prefer_file_score", 0);
        // EngineCalls is static, so it is cleared before each test to keep sizes and exact lists
        // per test.
        EngineCalls.clear();
        // start() returns the running server. A test that stops the server itself sets this field
        // to null so tearDown skips it.
        server = new GameServer().start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // The paid flag lives on a singleton, so it must be reset here or the next test would be
        // billed as paid.
        Dorrevik.getInstance().setAnswerPaid(false);
    }

    private ActivityController<InAppActivity> controller() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(InAppActivity.class, launch);
    }

    private InAppActivity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return controller().setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 seconds. Each pass first idles the main looper, so work that
        // background threads posted to it (toasts, dialogs, engine calls) has run before the
        // condition is checked.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once 5 seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void awaitEngine(String... calls) throws InterruptedException {
        // Waits until at least as many calls exist as expected, then requires an exact match. An
        // extra or wrong call still fails the test.
        await(() -> EngineCalls.all().size() >= calls.length);
        assertEquals(Arrays.asList(calls), EngineCalls.all());
    }

    /**
     * Collects, in order, the messages logged under the UMGameAgent tag.
     */
    private static List<String> umLogs() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMGameAgent")) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /** sendCloudInfo / getCloudInfo are private: the native engine calls them as this does. */
    private static void cloud(String method, Object json) {
        try {
            Method m = InAppActivity.class.getDeclaredMethod(method, String.class);
            m.setAccessible(true);
            // Both methods are static, so the receiver is null. The request is passed as its JSON
            // text, and a plain String works the same way.
            m.invoke(null, json.toString());
        } catch (ReflectiveOperationException e) {
            // Reflection errors become assertion failures, so a renamed or missing method fails
            // the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo registered with the shadow package manager makes that package count as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void launchStartsAnalyticsAndShareAndResendsStoredScores() throws Exception {
        // The score is already pending before launch. The launched activity resends it, and the
        // await passes once the entry is cleared to "".
        scores.edit().putString("score", "t,ann,7").commit();
        launch();
        // Launch logs three analytics lines, in this order: debug mode on, init, then onResume.
        assertEquals(Arrays.asList("setDebugMode true", "init", "onResume"), umLogs());
        // The share code logs its init together with the package name.
        assertEquals("init com.velsavio.game", ShadowLog.getLogsForTag("ShareLayout").get(0).msg);
        await(() -> "".equals(scores.getString("score", null)));
    }

    @Test
    public void buyTellsEngineOnlyWhenBillingPaid() throws Exception {
        launch();
        // The flag is set after launch because Dorrevik.pay reads it at the time of each call.
        Dorrevik.getInstance().setAnswerPaid(true);
        InAppActivity.doCMPay("IAP_DIAMOND_60");
        awaitEngine("handlePay:IAP_DIAMOND_60");
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // containsAll is used because the launch lines share the same log. For 60 diamonds the
        // purchase is logged with count 1 and 60.0, plus a pay line.
        assertTrue(umLogs().containsAll(Arrays.asList("buy IAP_DIAMOND_60 1 60.0", "pay 600.0 60.0 0")));

        Dorrevik.getInstance().setAnswerPaid(false);
        InAppActivity.doCMPay("IAP_DIAMOND_132");
        awaitToast("购买失败");
        // An unpaid answer gives the failure toast and adds no engine call, so the count stays at
        // the one handlePay.
        assertEquals(1, EngineCalls.all().size());
    }

    @Test
    public void upScoreStoresScoreUntilServerAcceptsIt() throws Exception {
        launch();
        List<String> stored = new ArrayList<String>();
        // Records every value written to the file, so the two writes of one upScore can be seen in
        // order.
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                (prefs, key) -> stored.add(prefs.getString(key, null));
        scores.registerOnSharedPreferenceChangeListener(listener);
        InAppActivity.upScore("t", "ann", 7);
        await(() -> stored.size() == 2);
        // The score is first stored as board,name,score and then set to "" after the server
        // accepts it.
        assertEquals(Arrays.asList("t,ann,7", ""), stored);
        scores.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // also an empty leaderboard
    @Test
    public void getScoresSendsRankingOrErrorToEngine() throws Exception {
        launch();
        InAppActivity.upScore("r", "al", 3);
        // Each upload is awaited until cleared, so both scores are on the server before reading
        // them back.
        await(() -> "".equals(scores.getString("score", null)));
        InAppActivity.upScore("r", "bo", 9);
        await(() -> "".equals(scores.getString("score", null)));
        InAppActivity.getScores("r");
        // Entries come back highest score first, each as name,score, joined by ';' after the board
        // name.
        awaitEngine("showScores:r:bo,9;al,3");
        InAppActivity.getScores("empty");
        // A board with no scores answers showScores:error rather than an empty list. The first
        // call stays in the record.
        awaitEngine("showScores:r:bo,9;al,3", "showScores:error");
    }

    // also a used or unknown code
    @Test
    public void redeemCodeGivesDiamondRewardsOnce() throws Exception {
        launch();
        InAppActivity.doCMDuihuan("MIXED50");
        // This code carries two rewards, and each one reaches the engine as its own handleDuihuan
        // call.
        awaitEngine("handleDuihuan:20", "handleDuihuan:30");
        InAppActivity.doCMDuihuan("MIXED50");
        // Reusing a code and entering an unknown code each give a different toast and no engine
        // call. That leaves only the two calls from the first redemption.
        awaitToast("该兑换码已使用");
        InAppActivity.doCMDuihuan("NOPE");
        awaitToast("请输入正确兑换码！");
        assertEquals(2, EngineCalls.all().size());
    }

    @Test
    public void serviceDiamondsComeFromServerUnlessNothingChanged() throws Exception {
        launch();
        InAppActivity.sendServiceDiamond("initDiamond", 100, 0);
        // Each diamond answer sends setHMD:0 before the id and the total.
        awaitEngine("setHMD:0", "handleServiceDiamond:initDiamond|100");
        InAppActivity.sendServiceDiamond("IAP_DIAMOND_60", 5, 60);
        // 160 is the server's 100 plus the 60 bought, not the 5 passed in, so the total comes from
        // the server.
        awaitEngine("setHMD:0", "handleServiceDiamond:initDiamond|100",
                "setHMD:0", "handleServiceDiamond:IAP_DIAMOND_60|160");
        EngineCalls.clear();
        // With nothing bought, the engine gets the passed 150 back with no setHMD call.
        InAppActivity.sendServiceDiamond("use", 150, 0);
        awaitEngine("handleServiceDiamond:use|150");
    }

    @Test
    public void cloudSaveRoundTripRestoresFilesAndPreferences() throws Exception {
        launch();
        JSONObject request = new JSONObject().put("filePath", "unused");
        for (int i = 0; i < SAVE_KEYS.length; i++) {
            File file = new File(app.getFilesDir(), "save" + i);
            // Each file holds three bytes, including 0xff and 10, so the contents are checked as
            // raw bytes rather than text.
            Files.write(file.toPath(), new byte[] { (byte) i, (byte) 0xff, 10 });
            request.put(SAVE_KEYS[i], file.getPath());
        }
        // Plain values come back with their JSON type names: Integer, String and Boolean.
        request.put("level", 3).put("hero", "ann").put("hard", true);
        SharedPreferences game = app.getSharedPreferences("GAME_INFO", 0);
        // One preference of each SharedPreferences type, including a string set, must survive the
        // round trip.
        game.edit().putInt("i", 1).putLong("l", 2L).putFloat("f", 1.5f).putBoolean("b", true)
                .putString("s", "x").putStringSet("set", new HashSet<String>(Arrays.asList("p", "q"))).commit();
        Map<String, ?> saved = new HashMap<String, Object>(game.getAll());

        cloud("sendCloudInfo", request);
        awaitToast("保存成功");
        // Clearing the preferences, changing one value and deleting the files proves that
        // getCloudInfo restores them from the server instead of finding them in place.
        game.edit().clear().putString("s", "changed").commit();
        for (String key : SAVE_KEYS) {
            new File(request.getString(key)).delete();
        }
        cloud("getCloudInfo", request);
        // Non-file fields come back as name,value,type entries, each ending in '|'. Afterwards the
        // preferences must equal the copy exactly, so the changed value is overwritten.
        awaitEngine("handleGetCloudInfo:level,3,Integer|hero,ann,String|hard,true,Boolean|");
        assertEquals(saved, game.getAll());
        for (int i = 0; i < SAVE_KEYS.length; i++) {
            assertArrayEquals(new byte[] { (byte) i, (byte) 0xff, 10 },
                    Files.readAllBytes(new File(request.getString(SAVE_KEYS[i])).toPath()));
        }
    }

    @Test
    public void qqGroupOpensServerLinkOrToasts() throws Exception {
        InAppActivity activity = launch();
        InAppActivity.doJAQQ();
        Intent[] started = new Intent[1];
        // Polls until the activity starts an intent. The intent is kept in a one-slot array
        // because a lambda cannot assign a local.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNull(started[0].getAction());
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3Dvelsavio",
                started[0].getDataString());

        // checkActivities(true) makes starting an intent that no activity resolves throw, as on a
        // device without the app. InAppActivity answers that with a toast.
        shadowOf(app).checkActivities(true);
        InAppActivity.doJAQQ();
        awaitToast("请安装QQ或升级版本");
    }

    @Test
    public void shareToastsWhenAppMissing() throws Exception {
        InAppActivity activity = launch();
        InAppActivity.shareToWeixin();
        // Sharing to a target whose package is not installed only shows a toast.
        awaitToast("请安装该应用");
        install("com.sina.weibo");
        InAppActivity.shareToWeibo();
        ShadowLooper.idleMainLooper();
        // With the package installed, the share starts an intent aimed at that package and shows
        // no second toast.
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void analyticsCallsReachAgent() {
        launch();
        // Drops the launch lines, so only the calls below are compared.
        ShadowLog.clear();
        InAppActivity.UMLevelStart("L1");
        InAppActivity.UMLevelFaild("L1");
        InAppActivity.UMLevelSuccess("L2");
        InAppActivity.UMBuy("IAP_DIAMOND_132");
        InAppActivity.UMBuy("NOT_SOLD");
        InAppActivity.UMUse("hint", 5);
        InAppActivity.UMEvent("e1");
        // UMBuy logs buy and pay lines for a priced id, here 132, but nothing for NOT_SOLD. UMUse
        // logs a count of 1 with the amount as a float.
        assertEquals(Arrays.asList("startLevel L1", "failLevel L1", "finishLevel L2",
                "buy IAP_DIAMOND_132 1 132.0", "pay 1200.0 132.0 0", "use hint 1 5.0", "onEvent e1"), umLogs());
    }

    @Test
    public void updataVersionAnswersLastProduct() throws Exception {
        launch();
        InAppActivity.doCMPay("IAP_REFLASH_WY");
        // The failed purchase still leaves its product id behind.
        awaitToast("购买失败");
        InAppActivity.updataVersion();
        // updataVersion answers inAppResponce with 1 and the last requested product id.
        awaitEngine("inAppResponce:1,IAP_REFLASH_WY");
    }

    @Test
    public void ownedItemsPriceAndReceiptComeFromPreferences() {
        InAppActivity activity = launch();
        app.getSharedPreferences("INAPP_PURCHASED_OWNEDv3", 0).edit().putInt("A", 2).putInt("B", 0).commit();
        app.getSharedPreferences("INAPP_SKU_INFOv3", 0).edit().putString("A_PRICE_UNIQUE", "6.00").commit();
        app.getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0).edit()
                .putString("A_DATA_UNIQUE", "d").putString("A_SIGNATURE_UNIQUE", "s").commit();
        // A count of 0 does not count as owned, so only A is returned.
        assertArrayEquals(new String[] { "A" }, activity.getOwnedItems());
        assertEquals("6.00", activity.getPurchasePrice("A"));
        // Price, data and signature are read from keys made of the product id plus a fixed suffix.
        // The receipt is data first, then signature.
        assertArrayEquals(new String[] { "d", "s" }, InAppActivity.getPurchaseReceipt("A"));
    }

    @Test
    public void deviceFactsComeFromSettingsAndManifest() {
        launch();
        // The device id is the ANDROID_ID set in setUp. The other values come from the app's own
        // configuration.
        assertEquals("dev-1", InAppActivity.doShebei());
        assertEquals("velsavio-appkey", InAppActivity.doAppkey());
        assertEquals(1, InAppActivity.doVer());
        assertEquals("default", InAppActivity.doCh());
        assertEquals(1, InAppActivity.getEnableDae());
    }

    // the check runs on resume
    @Test
    public void cheatToolFoundOnResumeBlacklistsDevice() {
        ActivityController<InAppActivity> controller = controller().setup();
        // The tool is installed after launch, so only the check run by pause and resume can find
        // it.
        install("com.huluxia.gametools");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // A hit sends setHMD:1 to the engine, shows a toast and sets the blacklist flag in
        // ModifiersCheck's file.
        assertEquals(Arrays.asList("setHMD:1"), EngineCalls.all());
        assertEquals("环境异常", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences(ModifiersCheck.PREFER_FILE, 0)
                .getBoolean(ModifiersCheck.KEY_BLACK_NAME, false));

        ShadowLog.clear();
        // A new activity created on the marked device logs no analytics at all.
        controller().create();
        assertEquals(Collections.emptyList(), umLogs());
    }

    @Test
    public void waitScreenShownWhileServerCallRuns() throws Exception {
        launch();
        // Empty paths mean no files are involved, because only the wait dialog is observed here.
        JSONObject request = new JSONObject().put("filePath", "");
        for (String key : SAVE_KEYS) {
            request.put(key, "");
        }
        Runnable[] calls = {
                () -> InAppActivity.doCMDuihuan("WELCOME100"),
                () -> InAppActivity.sendServiceDiamond("initDiamond", 0, 0),
                () -> cloud("sendCloudInfo", request),
                () -> cloud("getCloudInfo", request) };
        for (Runnable call : calls) {
            call.run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The wait dialog must already be showing when each call returns, and it must close
            // once the server answers.
            assertTrue(dialog.isShowing());
            assertEquals("正在连接", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            await(() -> !dialog.isShowing());
        }
    }

    // Error path: no network
    @Test
    public void withoutNetworkCallsAskToCheckIt() throws Exception {
        launch();
        // With no active network, each call shows one toast and never reaches the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Runnable[] calls = {
                () -> InAppActivity.doCMPay("IAP_DIAMOND_60"),
                () -> InAppActivity.doCMDuihuan("WELCOME100"),
                () -> InAppActivity.sendServiceDiamond("IAP_DIAMOND_60", 0, 60),
                () -> cloud("sendCloudInfo", "{}"),
                () -> cloud("getCloudInfo", "{}"),
                () -> InAppActivity.getScores("r") };
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            ShadowLooper.idleMainLooper();
            // One toast per call, and no wait dialog is ever shown.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        // getScores also reports the failure to the engine, after its toast.
        awaitEngine("showScores:error");
    }

    // Error paths: a server error answer, a wrong goods id back from the server
    @Test
    public void serverErrorAndWrongGoodsIdToast() throws Exception {
        launch();
        cloud("getCloudInfo", "{}");
        // An empty request gets an error answer from the server, which gives the request-failed
        // toast.
        awaitToast("请求失败");

        // The field is nulled so tearDown does not stop the server a second time.
        server.stop();
        server = null;
        // A bare server on local port 80 answers every goodlog request with a goods id other than
        // the one bought.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        other.createContext("/usersignin/userinfo/goodlog", exchange -> {
            byte[] body = ("{\"error\":\"0\",\"data\":{\"user\":{\"userdiamond\":\"9\"},"
                    + "\"goodinfo\":{\"goodid\":\"IAP_DIAMOND_132\"},\"state\":\"0\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            InAppActivity.sendServiceDiamond("IAP_DIAMOND_60", 0, 60);
            awaitToast("计费点错误");
            // The mismatch gives a toast, and only setHMD:0 reaches the engine, with no diamond
            // total.
            assertEquals(Arrays.asList("setHMD:0"), EngineCalls.all());
        } finally {
            // stop(0) frees the port at once, even when an assertion above fails.
            other.stop(0);
        }
    }
}
