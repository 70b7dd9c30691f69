/*
 * Runs MainActivity through Screen, either against a local PriceServer or with no network. It
 * checks the start-up price request and its failures, clearing, tab switching with the indicator,
 * and the exit dialog. startServer writes the response body to a temporary file for PriceServer to
 * serve and returns the url that MainActivity is pointed at. tearDown destroys whatever activity
 * and server the test created.
 */
package com.calroren.discountprofitcalculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.calroren.discountprofitcalculator.R;
import com.calroren.discountprofitcalculator.Screen;
import com.calroren.discountprofitcalculator.bean.DaySellingbean;
import com.calroren.discountprofitcalculator.cofig.MainURL;
import com.calroren.discountprofitcalculator.https.GetDataHttps;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import priceserver.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The expected indicator pixel, fully opaque and compared exactly against the drawn strip.
     */
    private static final int INDICATOR = 0xFF95452A;
    /**
     * The five tab titles as dump prints them; the tab strip is the first text on screen, so a
     * dump starts with them.
     */
    private static final String TABS = "黃金\n鉑金\n鑽石/K金\nA1\nT1\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Screen screen;

    private String startServer(String prices) throws IOException {
        File file = new File(folder.getRoot(), "prices.json");
        // With null no file is written, and the server then answers with an error (500, as the
        // test below notes).
        if (prices != null) {
            Files.write(file.toPath(), prices.getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, which is read back for the url.
        server = PriceServer.start(0, file.toPath());
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/GrossCalculation/GetMain.ashx";
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Both checks are needed: offline tests start no server, and a test can fail before
            // its Screen exists.
            screen.controller.destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startShowsTheFiveTabsAndTheLastDayPrices() throws IOException {
        screen = new Screen(startServer("["
                + "{\"goldPrice\":\"1100\",\"DayGold\":\"1250\",\"PlatinumPrice\":\"800\",\"DayPlatinum\":\"900\"},"
                + "{\"goldPrice\":\"1180\",\"DayGold\":\"1320\",\"PlatinumPrice\":\"860\",\"DayPlatinum\":\"960\"}]"));
        assertTrue(screen.dump().startsWith(TABS));
        assertEquals(0, shownPage());
        // "-" is the result bar's state before any calculation.
        assertEquals("-", screen.text("tv_show_purewool"));
        assertNull(Screen.dialog());
        // The fields hold the last element of the array (1180, 1320), not the first.
        assertEquals("1180", screen.text("ed_goldcost_gold"));
        assertEquals("1320", screen.text("ed_dataycost_gold"));
        // The platinum fields are on the second page, which find skips while that page is off
        // screen.
        screen.tap("鉑金");
        assertEquals("860", screen.text("ed_platinumcost_platinum"));
        assertEquals("960", screen.text("ed_dataycost_platinum"));
    }

    @Test
    public void requestErrorsShowTheirToastAndStillBuildTheTabs() throws IOException {
        // No prices file: the server answers 500.
        screen = new Screen(startServer(null));
        assertEquals("网关超时,请重新连接", Screen.toast());
        assertNull(Screen.dialog());
        assertTrue(screen.dump().startsWith(TABS));
        // The first activity is destroyed before the second start, so only one activity is alive
        // at a time.
        screen.controller.destroy();
        // Counts Volley's dispatcher threads after the first start, to compare after the second.
        long dispatchers = volleyThreads();

        // The server is down: the connection is refused. The second start sends its request on
        // the same queue, so no more of Volley's threads run.
        server.stop(0);
        // The stopped server's address stays in MainURL.MAINURL, so this start gets a refused
        // connection.
        screen = new Screen(MainURL.MAINURL);
        assertEquals("网络链接不可用，請檢測!", Screen.toast());
        assertNull(Screen.dialog());
        assertTrue(screen.dump().startsWith(TABS));
        // An equal count shows the second start created no new request queue.
        assertEquals(dispatchers, volleyThreads());
    }

    private static long volleyThreads() {
        // Volley's dispatchers are Thread subclasses, so an instanceof test finds them among all
        // live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher).count();
    }

    @Test
    public void aPriceRequestToAServerThatNeverAnswersEnds() throws IOException {
        // The offline Screen only supplies an activity; the request is sent directly through
        // getPrice.
        screen = new Screen(null);
        // The bound socket accepts connections through its backlog of 50 but never answers, so
        // only Volley's timeout can end the request.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            GetDataHttps.getPrice(screen.activity, new Handler(Looper.getMainLooper()),
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", DaySellingbean.class);
            // Waits up to 15 s for the error log, idling the main looper so Volley's error
            // callback can run.
            long end = System.currentTimeMillis() + 15_000;
            while (ShadowLog.getLogsForTag("recyclerveiw").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                SystemClock.sleep(50);
            }
        }
        // The error is logged under the tag "recyclerveiw" with the Volley error class in the
        // message.
        assertEquals("onErrorResponse:com.android.volley.TimeoutError", ShadowLog.getLogsForTag("recyclerveiw").get(0).msg);
    }

    @Test
    public void offlineStartSendsNoRequest() throws IOException {
        // A server with prices is running, yet the empty fields below show the offline check stops
        // the request before it is sent.
        MainURL.MAINURL = startServer("[{\"goldPrice\":\"1180\",\"DayGold\":\"1320\",\"PlatinumPrice\":\"860\",\"DayPlatinum\":\"960\"}]");
        screen = new Screen(null);
        assertEquals("網絡鏈接不可用，請從新檢測", Screen.toast());
        // getLatestDialog rather than dialog(): no loading dialog was ever created, not even one
        // later dismissed.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.dump().startsWith(TABS));
        assertEquals("", screen.text("ed_goldcost_gold"));
        screen.tap("鉑金");
        assertEquals("", screen.text("ed_platinumcost_platinum"));
    }

    /**
     * The same gold inputs as CalculatorTest.gold, giving a profit of 162.50 on a total of 1500.
     */
    private void fillGold() {
        screen.type("ed_manualcost_gold", "100");
        screen.type("ed_goldcost_gold", "1000");
        screen.type("ed_dataycost_gold", "1200");
        screen.type("ed_manualprice_gold", "300");
        screen.type("ed_goodspreparation_gold", "2");
        screen.type("ed_fullamount_gold", "1000");
        screen.type("ed_reduction_gold", "100");
        screen.type("ed_Shoppingmallpoints_gold", "5");
    }

    @Test
    public void clearEmptiesTheShownTabButKeepsTheGoldPrices() {
        screen = new Screen(null);
        fillGold();
        screen.tap("計算");
        screen.tap("清除");
        assertEquals("-", screen.text("tv_show_purewool"));
        assertEquals("-", screen.text("tv_show_grossprofitmargin"));
        assertEquals("", screen.text("ed_manualcost_gold"));
        assertEquals("", screen.text("ed_Shoppingmallpoints_gold"));
        assertEquals("", screen.text("tv_totalprice"));
        assertEquals("", screen.text("tv_reduction_gold"));
        // The typed gold and day prices (1000, 1200) survive clearing, while the other fields are
        // emptied.
        assertEquals("1000", screen.text("ed_goldcost_gold"));
        assertEquals("1200", screen.text("ed_dataycost_gold"));

        // Clearing acts on the shown tab, here the diamond page.
        screen.tap("鑽石/K金");
        screen.type("ed_cost_diamond", "1000");
        screen.type("ed_magnification_diamond", "2");
        screen.tap("清除");
        assertEquals("", screen.text("ed_cost_diamond"));
        assertEquals("", screen.text("ed_magnification_diamond"));
    }

    private int shownPage() {
        return ((ViewPager) screen.activity.findViewById(R.id.viewpager_fragment)).getCurrentItem();
    }

    /** The colour of the tab strip's bottom line under the middle of tab number tab. */
    private int indicatorUnder(int tab) {
        // tab_fragment is the tab layout; its child 0 is the strip that holds the titles and
        // paints the bar.
        ViewGroup strip = screen.activity.findViewById(R.id.tab_fragment);
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        View title = ((ViewGroup) strip.getChildAt(0)).getChildAt(tab);
        // The bar is drawn on the strip's bottom pixel row, so this reads the bar's colour under
        // the middle of that title.
        return bitmap.getPixel(title.getLeft() + title.getWidth() / 2, strip.getHeight() - 1);
    }

    /**
     * Native graphics mode makes drawing produce real pixels for indicatorUnder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchingTabsShowsThatTabsResultAndComputesOnlyIt() {
        screen = new Screen(null);
        fillGold();
        screen.tap("計算");
        screen.tap("鉑金");
        assertEquals(1, shownPage());
        assertEquals(INDICATOR, indicatorUnder(1));
        assertNotEquals(INDICATOR, indicatorUnder(0));
        // Each tab has its own result: the gold result does not show on the platinum page.
        assertEquals("-", screen.text("tv_show_purewool"));
        screen.tap("計算");
        // Calculating the empty platinum form names its first field in a toast.
        assertEquals("手工成本不能為空，請輸入", Screen.toast());

        screen.swipe(false);
        assertEquals(0, shownPage());
        assertEquals(INDICATOR, indicatorUnder(0));
        // With the default locale the decimal is a point; 162.50 / 1500 = 10.83%.
        assertEquals("162.50元", screen.text("tv_show_purewool"));
        assertEquals("10.83%", screen.text("tv_show_grossprofitmargin"));
        screen.swipe(true);
        assertEquals(1, shownPage());
        // Back on platinum the result is still "-", so the earlier calculate on platinum changed
        // nothing.
        assertEquals("-", screen.text("tv_show_purewool"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        screen = new Screen(null);
        screen.back();
        // The first back press opens the confirmation dialog instead of leaving.
        assertTrue(screen.dump().contains("您確定要離開嗎？"));
        screen.tap("取消");
        assertNull(Screen.dialog());
        // Cancel starts no activity and leaves the process alive.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        screen.back();
        screen.tap("確定");
        // Confirm starts the home screen and kills the process, both of which the next lines
        // check.
        Intent home = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
