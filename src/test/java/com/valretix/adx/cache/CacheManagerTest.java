/*
 * Robolectric tests for CacheManager and CacheDownloadManager, run against a local HTTP ad server
 * that answers from files in a temporary folder. Each test builds AdInfo objects from small JSON
 * strings and starts a cache download with a Recorder listener. It then pumps the main looper
 * until the listener has been told something. Last, it checks the cached files under the per-type
 * roots, the ad info the manager keeps, and the event reports the server received. setUp must run
 * first: it clears the manager singleton and the cache folders and points the SDK's server URL at
 * a new server.
 */
package com.valretix.adx.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adutil.utils.MacroReplace;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Cache roots per ad type. Paths are built by appending a file name straight onto these, so
     * each is expected to end with a separator.
     */
    private static final String INTER = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH;
    private static final String NATIVE = ValretixAdsConfig.AD_NATIVE_ROOT_PATH;
    private static final String VIDEO = ValretixAdsConfig.AD_VIDEO_ROOT_PATH;
    private static final String HTML = ValretixAdsConfig.AD_HTML_ROOT_PATH;

    private Application app;
    private File folder;
    private StandInAdServer server;
    private CacheManager cache;

    /** What a caller's listener was told, in order. */
    static class Recorder implements DownloadListener {
        /**
         * Each callback appends one string, and tests compare the whole list's toString, so an
         * extra or missing callback fails them.
         */
        final List<String> events = new ArrayList<>();

        public void onDownloadStarted() {
            events.add("started");
        }

        public void onDownloadProcess(double percentage, long fileSize) {
            // The percentage is cut to an int, so 100.0 for a 100-byte file reads as "progress 100
            // of 100".
            events.add("progress " + (int) percentage + " of " + fileSize);
        }

        public void onDownloadCompleted() {
            events.add("completed");
        }

        public void onDownloadFailed(String error) {
            events.add("failed " + error);
        }

    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialized before getInstance is called.
        ValretixAds.initialize(app, "app-key-6");
        // Clears the singleton by reflection so this test gets a new CacheManager, and nothing
        // held by an earlier test's instance carries over.
        Field instance = CacheManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        cache = CacheManager.getInstance();
        // Removes the folder that holds the video root, with everything under it, so files cached
        // by earlier tests cannot complete this test's downloads.
        delete(new File(VIDEO).getParentFile());
        folder = Files.createTempDirectory("adserver").toFile();
        // Port 0 lets the server take any free port; getUrl gives the base URL that the {server}
        // placeholders and the SDK use.
        server = new StandInAdServer(folder, 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.close();
        delete(folder);
    }

    @Test
    public void videoAndItsHtmlZipAreCachedThenServedFromTheCache() throws Exception {
        // Writing into the served folder is what makes a URL downloadable.
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[3000]);
        Files.write(new File(folder, "page.zip").toPath(), new byte[]{'P', 'K', 3, 4});
        AdInfo ad = ad("{pAdType:1,pBlockId:'video-1',extraInfo:{videoUrl:'{server}clip.mp4',htmlUrl:'{server}page.zip'}}");
        Recorder first = start(ad);
        await(() -> first.events.size() > 0);
        // There is one completion for the two files, so the caller is told once, not once per
        // file.
        assertEquals("[completed]", first.events.toString());
        assertEquals(3000, new File(VIDEO + "clip.mp4").length());
        assertTrue(new File(HTML + "page.zip").exists());
        // The manager keeps the very AdInfo that was passed in as its video cache.
        assertSame(ad, cache.getVideoAdInfoCache());
        // Reports arrive asynchronously; this waits for events 03 and 04 with ad type 1 and ssp
        // type 1.
        await(() -> reported("03", "1") && reported("04", "1"));

        // the server no longer has the files: only the cache can complete this
        delete(folder);
        Recorder second = start(ad("{pAdType:1,pBlockId:'video-1',extraInfo:{videoUrl:'{server}clip.mp4',htmlUrl:'{server}page.zip'}}"));
        // A single idle of the main looper is enough here, because no network fetch has to finish.
        ShadowLooper.idleMainLooper();
        assertEquals("[completed]", second.events.toString());
    }

    @Test
    public void interstitialCoverIconAndBorderAreCached() throws Exception {
        png("cover.png", 10, 15);
        png("icon.png", 4, 4);
        png("border.png", 4, 4);
        // Reads the whole resource as one token, since \A matches only at the start of input.
        AdInfo ad = ad(new Scanner(getClass().getResourceAsStream("/config/config-1-2.json"), "UTF-8").useDelimiter("\\A").next());
        Recorder recorder = start(ad);
        // Polls for the icon and border files as well as the listener, so the checks below don't
        // depend on which of them finished first.
        await(() -> recorder.events.size() > 0 && cached(INTER, ad.getBasicInfo().getIconUrl())
                && cached(INTER, ad.getExtraInfo().getBorder()));
        assertEquals("[completed]", recorder.events.toString());
        assertTrue(cached(INTER, ad.getExtraInfo().getImgUrls().get(0)));
        assertSame(ad, cache.getInterstitialAdInfoCache());
        await(() -> reported("03", "2") && reported("04", "2"));
    }

    @Test
    public void missingCoverFailsAndTheNextQueuedInterstitialIsTried() throws Exception {
        // A cover URL the server has no file for, so its download fails.
        String missing = "{pAdType:2,pBlockId:'a',extraInfo:{imgUrls:['{server}missing.png']}}";
        AdInfo alone = ad(missing);
        Recorder aloneRecorder = start(alone);
        await(() -> aloneRecorder.events.size() > 0);
        // The listener gets the fixed text onDownloadFailed rather than an HTTP error.
        assertEquals("[failed onDownloadFailed]", aloneRecorder.events.toString());
        // A failed download leaves no cover file in the interstitial root.
        assertFalse(cached(INTER, alone.getExtraInfo().getImgUrls().get(0)));

        // another interstitial is queued while the failure is on its way to the main thread
        ShadowLooper.idleMainLooper();
        Recorder failing = start(ad(missing));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.runOneTask(); // the queue hands the ad on and its download starts
        main.runOneTask(); // the download's start is told
        // Spins while the main looper has nothing queued, that is until the download thread posts
        // the failure, with a ten-second limit; the failure itself is left unrun.
        for (long end = System.currentTimeMillis() + 10000; main.isIdle(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // This ad is queued while the failure is still pending; it must still be downloaded and
        // completed.
        png("next.png", 10, 15);
        AdInfo next = ad("{pAdType:2,pBlockId:'b',extraInfo:{imgUrls:['{server}next.png']}}");
        Recorder nextRecorder = start(next);
        await(() -> nextRecorder.events.size() > 0);
        assertEquals("[completed]", nextRecorder.events.toString());
        // The queued failing ad was still told its failure exactly once.
        assertEquals("[failed onDownloadFailed]", failing.events.toString());
        assertSame(next, cache.getInterstitialAdInfoCache());
    }

    @Test
    public void nativeImagesAndIconAreCachedAndCompleteOnceAllExist() throws Exception {
        png("n1.png", 8, 8);
        png("n2.png", 8, 8);
        png("nicon.png", 4, 4);
        final AdInfo ad = ad("{pAdType:5,pBlockId:'native-1',basicInfo:{iconUrl:'{server}nicon.png'},"
                + "extraInfo:{imgUrls:['{server}n1.png','{server}n2.png']}}");
        // Filled inside the completion callback, to show that completion waits for all three files
        // and not just the first.
        final List<Boolean> allExistAtCompletion = new ArrayList<>();
        Recorder recorder = new Recorder() {
            @Override
            public void onDownloadCompleted() {
                super.onDownloadCompleted();
                allExistAtCompletion.add(cached(NATIVE, ad.getBasicInfo().getIconUrl())
                        && cached(NATIVE, ad.getExtraInfo().getImgUrls().get(0))
                        && cached(NATIVE, ad.getExtraInfo().getImgUrls().get(1)));
            }
        };
        cache.startDownload(app, ad, recorder);
        await(() -> recorder.events.size() > 0);
        assertEquals("[completed]", recorder.events.toString());
        assertEquals("[true]", allExistAtCompletion.toString());
        // Native ads are kept per block id, here native-1.
        assertSame(ad, cache.getNativeAdInfoCache().get("native-1"));
        await(() -> reported("03", "5"));

        // again with every file cached: the three are fetched anew and the caller is told once
        Recorder again = start(ad);
        // Waits until six entries in total are logged under the download manager's tag, then
        // checks that the second listener was told only once.
        await(() -> ShadowLog.getLogsForTag("ValretixAds_CacheDownloadManager").size() == 6);
        assertEquals("[completed]", again.events.toString());
    }

    @Test
    public void badRequestsFailAndCleanCacheMakesTheFolders() throws Exception {
        // An empty video URL together with a valid html URL.
        AdInfo video = ad("{pAdType:1,extraInfo:{videoUrl:'',htmlUrl:'{server}page.zip'}}");
        // A null context and a null ad are rejected at once with these texts; the events are
        // checked without pumping the looper.
        assertEquals("[failed context not be null]", start(null, video).events.toString());
        assertEquals("[failed AdInfos not be null]", start(app, null).events.toString());
        // one at a time
        assertEquals("failed onDownloadFailed", told(video));
        assertEquals("failed onDownloadFailed", told(ad("{pAdType:1,extraInfo:{videoUrl:'{server}clip.mp4',htmlUrl:''}}")));
        assertEquals("failed onDownloadFailed", told(ad("{pAdType:2,extraInfo:{imgUrls:[]}}")));
        // A native ad with an icon but no images fails with its own text, unlike the three cases
        // above.
        assertEquals("failed AdInfo imgUrl is empty", told(ad("{pAdType:5,basicInfo:{iconUrl:'{server}i.png'},extraInfo:{imgUrls:[]}}")));

        // Called twice, to show that cleaning an already clean cache still leaves the root folders
        // in place.
        cache.cleanCache();
        cache.cleanCache();
        assertTrue(new File(VIDEO).isDirectory());
        assertTrue(new File(HTML).isDirectory());
    }

    @Test
    public void coverRatioMustFitTheOrientation() throws Exception {
        // cached covers: 2:1 wide, 1:2 tall, exactly 3:2
        assertArrayEquals(new String[]{"failed onDownloadFailed", "completed", "completed"},
                new String[]{ratio(20, 10), ratio(10, 20), ratio(15, 10)});
        // Here the last error logged by CacheManager comes from the 2.0 cover.
        assertEquals("AdxInterstitialView imgWidth/imgHeight > 1.5", lastError());
        // Switches the device to landscape for the next three requests.
        RuntimeEnvironment.setQualifiers("+land");
        // In landscape 0.5 fails for being below 1.5, while 2.0 and 1.5 pass, so exactly 1.5 is
        // accepted in both orientations.
        assertArrayEquals(new String[]{"completed", "failed onDownloadFailed", "completed"},
                new String[]{ratio(20, 10), ratio(10, 20), ratio(15, 10)});
        assertEquals("AdxInterstitialView imgWidth/imgHeight <1.5", lastError());
    }

    @Test
    public void eachTypeHasItsOwnQueue() throws Exception {
        // all are queued before the main thread takes any: the interstitial whose cached cover is too wide
        // for portrait and the first failing video are told while another of their type waits
        Recorder wide = start(ad(coverAd(20, 10)));
        Recorder video = start(ad("{pAdType:1,extraInfo:{videoUrl:'',htmlUrl:''}}"));
        Recorder nextVideo = start(ad("{pAdType:1,extraInfo:{videoUrl:'',htmlUrl:''}}"));
        // This cover's ratio is 0.5, so it passes in portrait.
        AdInfo tall = ad(coverAd(10, 20));
        Recorder tallRecorder = start(tall);
        // One idle runs everything queued, and each of the four listeners ends with exactly one
        // outcome.
        ShadowLooper.idleMainLooper();
        assertEquals("[failed onDownloadFailed]", wide.events.toString());
        assertEquals("[failed onDownloadFailed]", video.events.toString());
        assertEquals("[failed onDownloadFailed]", nextVideo.events.toString());
        assertEquals("[completed]", tallRecorder.events.toString());
        assertSame(tall, cache.getInterstitialAdInfoCache());
        // a listener that was told is not kept
        Field listeners = CacheManager.class.getDeclaredField("listenerHashMap");
        listeners.setAccessible(true);
        assertEquals(0, ((Map<?, ?>) listeners.get(cache)).size());
    }

    @Test
    public void nativeDoesNotCompleteWhileAnImageIsMissing() throws Exception {
        png("m1.png", 8, 8);
        png("micon.png", 4, 4);
        AdInfo ad = ad("{pAdType:5,pBlockId:'native-2',basicInfo:{iconUrl:'{server}micon.png'},"
                + "extraInfo:{imgUrls:['{server}m1.png','{server}gone.png']}}");
        Recorder recorder = start(ad);
        await(() -> cached(NATIVE, ad.getBasicInfo().getIconUrl()) && cached(NATIVE, ad.getExtraInfo().getImgUrls().get(0))
                && recorder.events.size() > 0);
        // There is only the failure and no completion, even though the icon and the first image
        // are cached.
        assertEquals(1, recorder.events.size());
        // Here the error text carries the 404 status, unlike the interstitial failures above.
        assertTrue(recorder.events.get(0).startsWith("failed ") && recorder.events.get(0).contains("404"));
    }

    @Test
    public void downloadTellsProgressAndABrokenConnectionLeavesNoFile() throws Exception {
        Files.write(new File(folder, "f.bin").toPath(), new byte[100]);
        Recorder ok = new Recorder();
        // Calls the download manager directly, without going through CacheManager's checks.
        CacheDownloadManager.getInstance().download(server.getUrl() + "f.bin", NATIVE + "f.bin", ok);
        await(() -> ok.events.contains("completed"));
        assertEquals("started", ok.events.get(0));
        assertTrue(ok.events.contains("progress 100 of 100"));
        assertEquals("completed", ok.events.get(ok.events.size() - 1));

        // a server that promises 100 bytes and closes after 10
        final ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (Socket client = socket.accept()) {
                // Reads the request before replying. Try-with-resources then closes the socket
                // after 10 of the 100 promised bytes.
                client.getInputStream().read(new byte[1024]);
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes("UTF-8"));
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
        Recorder broken = new Recorder();
        CacheDownloadManager.getInstance().download("http://127.0.0.1:" + socket.getLocalPort() + "/b.bin", NATIVE + "b.bin", broken);
        // Waits for more than one event with a failure last, since "started" comes first.
        await(() -> broken.events.size() > 1 && broken.events.get(broken.events.size() - 1).startsWith("failed"));
        socket.close();
        assertEquals("started", broken.events.get(0));
        // Only f.bin remains in the native root, so the partial b.bin was not left behind.
        assertEquals("[f.bin]", java.util.Arrays.toString(new File(NATIVE).list()));
    }

    // --- helpers

    private String ratio(int width, int height) throws Exception {
        // Caches a cover of the given size and returns the one event its interstitial request
        // produces.
        return told(ad(coverAd(width, height)));
    }

    private static String lastError() {
        // Scans every log under CacheManager's tag and keeps the message of the last ERROR entry;
        // the result is null if there is none.
        String message = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ValretixAds_CacheManager")) {
            message = item.type == android.util.Log.ERROR ? item.msg : message;
        }
        return message;
    }

    /** The one thing the caller is told once the main thread has taken the ad. */
    private String told(AdInfo ad) {
        Recorder recorder = start(ad);
        ShadowLooper.idleMainLooper();
        // Fails the test unless the caller got exactly one event.
        assertEquals(1, recorder.events.size());
        return recorder.events.get(0);
    }

    /** An interstitial whose cover (width x height) is already cached. */
    private String coverAd(int width, int height) throws Exception {
        // The file name comes from IdsUtil for this URL, so the manager finds the cover already
        // cached; the server has no such file.
        String url = server.getUrl() + "cover" + width + "x" + height + ".png";
        write(new File(INTER + IdsUtil.getFileAllNameByUrl(url)), width, height);
        return "{pAdType:2,pBlockId:'r',extraInfo:{imgUrls:['" + url + "']}}";
    }

    private AdInfo ad(String json) throws Exception {
        // Bare ad JSON is wrapped as a one-element adList; text that already contains adList is
        // used as it is.
        if (!json.contains("adList")) {
            json = "{adList:[" + json + "]}";
        }
        AdData data = new AdData();
        // The {server} placeholders become the local server's base URL before decoding.
        data.decode(new JSONObject(json.replace("{server}", server.getUrl())));
        // Applies the SDK's macro replacement, then returns only the first ad.
        MacroReplace.replaceMacro(app, data);
        return data.getAdInfos().get(0);
    }

    private Recorder start(AdInfo ad) {
        return start(app, ad);
    }

    /**
     * The context may be null here, to exercise the manager's null check.
     */
    private Recorder start(android.content.Context context, AdInfo ad) {
        Recorder recorder = new Recorder();
        cache.startDownload(context, ad, recorder);
        return recorder;
    }

    private static boolean cached(String root, String url) {
        // The cached path is the root plus the file name IdsUtil derives from the URL.
        return new File(root + IdsUtil.getFileAllNameByUrl(url)).exists();
    }

    private boolean reported(String eventType, String adType) {
        // Returns true if any report has this event type and ad type together with ssp type 1.
        for (Map<String, String> report : server.getReports()) {
            if (eventType.equals(report.get("eventType")) && adType.equals(report.get("adType"))
                    && "1".equals(report.get("sspType"))) {
                return true;
            }
        }
        return false;
    }

    private void png(String name, int width, int height) throws Exception {
        write(new File(folder, name), width, height);
    }

    private static void write(File file, int width, int height) throws Exception {
        // Parent folders are created because write also targets cache roots that setUp deleted.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encodes a blank ARGB bitmap of exactly this size as a PNG; PNG is lossless, so the
            // quality argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms and idles the main looper each time so posted callbacks run, and fails
        // after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static void delete(File file) {
        // Deletes depth first. listFiles returns null for a plain or missing file, which is then
        // deleted directly; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
