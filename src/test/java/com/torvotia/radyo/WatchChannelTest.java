/*
 * Robolectric tests that follow a channel tap to what it opens: a PlayerActivity playing a
 * resolved stream, a browser intent, or an in-app web view, plus the error toast and the
 * interstitial counts. setUp calls Host.server() before each test, then a test launches
 * MainActivity, taps a row reached through row(), and opens the started intent with openPlayer or
 * Host.open. stream() reads the URL the player set on its VideoView, and prepare() feeds that same
 * URL to a MediaPlayer, so prepare only works after openPlayer has seen a stream. config() and
 * StandInServer.override change the server's answers and must run before the launch that should
 * see them.
 */
package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.InterstitialAd;
import com.thefinestartist.finestwebview.WebViewActivity;
import com.torvotia.radyo.activities.CategoryActivity;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.PlayerActivity;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Watching a channel: ChannelOpener, the player and its stream resolution, browser, web view, interstitials. */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelTest {

    private static final String LIVE = "http://stream.example/live/kanal";

    @Before
    public void setUp() {
        Host.server();
    }

    /** The row at this position of a list, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) {
        // The list is scrolled first because findViewByPosition gives null for a row that is not
        // laid out, which is also why the wait below polls it.
        list.scrollToPosition(position);
        Host.idleUntil("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the card of the channel at this position of the Kanallar tab; returns the intent it started. */
    private static Intent tapChannel(MainActivity main, int position) {
        // Positions are zero-based, so position 0 is channel id 1 here; the click goes to the card
        // view inside the row, not to the row itself.
        row(main.findViewById(R.id.recycler_channels), position).findViewById(R.id.cardview_channel).performClick();
        return Host.nextStarted();
    }

    private static PlayerActivity openPlayer(Intent intent) {
        // Fails at once when the tap started something else, such as a browser intent.
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity player = Host.open(PlayerActivity.class, intent).get();
        // A failed resolution finishes the activity without ever setting a URL, so waiting for the
        // stream alone would never end in the error tests; callers check which of the two
        // happened.
        Host.idleUntil("the stream or the close", () -> stream(player) != null || player.isFinishing());
        return player;
    }

    /** The stream URL set on the video view: by the plain form (Robolectric's) or the form with headers. */
    private static String stream(PlayerActivity player) {
        VideoView video = player.findViewById(R.id.videoView);
        // A URI set with headers sits in VideoView's mUri field, while the shadow's getter covers
        // the plain setVideoURI call; null from both means no stream is set yet.
        Object withHeaders = ReflectionHelpers.getField(video, "mUri");
        return shadowOf(video).getVideoURIString() != null ? shadowOf(video).getVideoURIString()
                : withHeaders == null ? null : withHeaders.toString();
    }

    /** The device's part: the stream prepares and the player's listener hears of it. */
    private static MediaPlayer prepare(PlayerActivity player) throws Exception {
        // Registers this exact URL with ShadowMediaPlayer so that the prepare() below succeeds for
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(player)), new ShadowMediaPlayer.MediaInfo(-1, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(stream(player));
        mp.prepare();
        // Calls the listener the activity registered on its VideoView with this prepared player,
        // so the activity's own prepared handling runs; the tests then see playback start and the
        // progress bar hidden.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    /**
     * changes is "key=value;key=value". The interstitial unit is first switched active by an exact
     * text replacement, then each change rewrites the first "key":value up to the next comma or
     * closing brace; e.g. close_item=2 turns "close_item":5 into "close_item":2. Values go in raw,
     * so a string needs its own quotes, and a key not found changes nothing.
     */
    private static void config(String changes) {
        String json = StandInServer.data("config.json").replace("\"isActive\":false,\"unit_id\":\"standin-interstitial-unit\"",
                "\"isActive\":true,\"unit_id\":\"standin-interstitial-unit\"");
        for (String change : changes.split(";"))
            json = json.replaceFirst("\"" + change.split("=")[0] + "\":[^,}]+", "\"" + change.split("=")[0] + "\":" + change.split("=")[1]);
        // Applies to every later request for this path, so it has to come before the launch that
        // should read the new config.
        StandInServer.override("config-host.example", "/tv/config.php", 200, json);
    }

    @Test
    public void everyUrlTypeTappedPlaysItsResolvedStreamWithTheChannelHeaders() {
        MainActivity main = Host.launch();
        // Positions 0 to 5 hold ids 1 to 6, one for each URL type.
        for (int id = 1; id <= 6; id++) {
            PlayerActivity player = openPlayer(tapChannel(main, id - 1));
            // startsWith, not equals, because id 6's address comes from token.php and carries a
            // ?token= query.
            assertTrue(id + ": " + stream(player), stream(player).startsWith(LIVE + id + "/index.m3u8"));
            // Only the headers form of setVideoURI fills mHeaders: id 2 sends a User-Agent and a
            // Referer, id 4 a Referer alone, and the others none, so their map stays null.
            Map<?, ?> headers = ReflectionHelpers.getField(player.findViewById(R.id.videoView), "mHeaders");
            if (id == 2) assertEquals("StandInPlayer/1.0 (Linux; Android 9)", headers.get("User-Agent"));
            if (id == 2) assertEquals("http://stream.example/", headers.get("Referer"));
            if (id == 4) assertEquals("{Referer=http://stream.example/page/}", headers.toString());
            if (id != 2 && id != 4) assertNull(headers);
        }
        // Proves that id 6 was resolved through the token request.
        assertTrue(StandInServer.requests().contains("GET http://stream.example/token.php?ch=kanal6"));
    }

    @Test
    public void preparedStreamPlaysWithControlsAndThePlayerListSwitchesAndStarsChannels() throws Exception {
        MainActivity main = Host.launch();
        PlayerActivity player = openPlayer(tapChannel(main, 0));
        View progress = player.findViewById(R.id.progressBar);
        // The progress bar shows until the prepared listener has run.
        assertEquals(View.VISIBLE, progress.getVisibility());
        MediaPlayer mp = prepare(player);
        assertTrue(mp.isPlaying());
        assertEquals(View.GONE, progress.getVisibility());

        // A tap on the video shows the controls and the channel list, the playing channel highlighted.
        VideoView video = player.findViewById(R.id.videoView);
        // An ACTION_UP at (10, 10) serves as the tap on the video.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        RecyclerView list = player.findViewById(R.id.recycler_channels);
        assertEquals(View.VISIBLE, list.getVisibility());
        MediaController controls = ReflectionHelpers.getField(player, "playerOverlay");
        assertTrue(controls.isShowing());
        int primary = player.getResources().getColor(R.color.colorPrimary);
        // The playing channel's row gets a plain ColorDrawable background in colorPrimary.
        assertEquals(primary, ((ColorDrawable) row(list, 0).getBackground()).getColor());

        // Row 2 is channel id 3; the wait holds until the player has switched its VideoView to
        // that stream.
        row(list, 2).performClick();
        Host.idleUntil("channel 3's stream", () -> (LIVE + "3/index.m3u8").equals(stream(player)));
        // The old row loses its ColorDrawable, so only one row is highlighted at a time.
        assertFalse(row(list, 0).getBackground() instanceof ColorDrawable);
        assertEquals(primary, ((ColorDrawable) row(list, 2).getBackground()).getColor());

        // Starring it stores it and the tabs follow.
        row(list, 2).findViewById(R.id.btnFav).performClick();
        Host.idle();
        // Starring stores id 3 as the first favourite; MainActivity, still behind the player, must
        // then show it starred in the channels tab and list one row under favourites, which
        // assumes no favourite was stored before.
        assertEquals(3, new FavoritesDbAdapter(player).getChannels().get(0).getId());
        assertTrue(row(main.findViewById(R.id.recycler_channels), 2).findViewById(R.id.imageview_channel_favorite).isActivated());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_favorites)).getAdapter().getItemCount());
    }

    @Test
    public void openBrowserChannelOpensItsResolvedUrlInTheBrowser() {
        // Position 6 is channel id 7, which yields an ACTION_VIEW intent carrying the resolved
        // stream address instead of opening the player.
        Intent browser = tapChannel(Host.launch(), 6);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LIVE + "7/index.m3u8", browser.getDataString());
    }

    @Test
    public void openAdsChannelFromFavouritesOpensItsPageInTheBrowser() {
        // Written straight to the favourites database before launch so that the favourites tab
        // (index 2) lists it at row 0.
        Channel stored = new Channel(8, 1);
        stored.setTitle("Kampanya Sekiz");
        stored.setReferer("");
        new FavoritesDbAdapter(RuntimeEnvironment.getApplication()).saveChannel(stored);
        MainActivity main = Host.launch();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        row(main.findViewById(R.id.recycler_favorites), 0).findViewById(R.id.cardview_channel).performClick();
        Intent browser = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://stream.example/promo/index.html", browser.getDataString());
    }

    @Test
    public void webPlayerChannelFromACategoryShowsItsPageInTheInAppWebView() {
        MainActivity main = Host.launch();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        row(main.findViewById(R.id.recycler_categories), 2).findViewById(R.id.cardview_category).performClick();
        CategoryActivity category = Host.open(CategoryActivity.class, Host.nextStarted()).get();
        assertEquals("Spor", category.getSupportActionBar().getTitle());
        row(category.findViewById(R.id.recycler_category_channels), 2).findViewById(R.id.cardview_channel).performClick();
        WebViewActivity web = Host.open(WebViewActivity.class, Host.nextStarted()).get();
        // The WebView is the first child of the activity's content view; its shadow records the
        // last URL loaded.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://stream.example/player/embed.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void unresolvableStreamOrPlayerErrorShowsTheStreamErrorAndClosesThePlayer() {
        // A 404 for this page leaves the channel at position 4 without a stream address.
        StandInServer.override("stream.example", "/page/static.html", 404, "");
        MainActivity main = Host.launch();
        PlayerActivity player = openPlayer(tapChannel(main, 4));
        // openPlayer returned on the finish, not on a stream, and the failure shows as a toast.
        assertTrue(player.isFinishing());
        assertEquals("Yayın açılamadı", ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the next assertion can only pass on a toast made by the player
        // error.
        ShadowToast.reset();
        PlayerActivity playing = openPlayer(tapChannel(main, 0));
        VideoView video = playing.findViewById(R.id.videoView);
        // An error reported to the video view's error listener gives the same toast and close as a
        // failed resolution.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(playing.isFinishing());
        assertEquals("Yayın açılamadı", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoGroupPatternsResolveToTheGroupWithTheAddress() throws JSONException {
        // The built-in #EXT pattern leaves its (s)? group empty for an http address.
        StandInServer.override("stream.example", "/page/graph.html", 200, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n" + LIVE + "2/index.m3u8\n");
        // Position 1 is channel id 2, whose page is graph.html.
        assertEquals(LIVE + "2/index.m3u8", stream(openPlayer(tapChannel(Host.launch(), 1))));

        JSONObject data = new JSONObject(StandInServer.data("channels.json"));
        data.getJSONArray("Y").getJSONObject(1).put("I", "\"kalite\":\"(\\w+)\",\"adres\":\"([^\"]+)\"");
        // The channel list is served encoded, as the app decodes it, so a changed list must go
        // through StandInServer.encode; the launch below fetches it.
        StandInServer.override("api.example", "/tv/channels.php", 200, StandInServer.encode(data.toString()));
        StandInServer.override("stream.example", "/page/graph.html", 200, "{\"kalite\":\"hd\",\"adres\":\"" + LIVE + "2/index.m3u8\"}");
        assertEquals(LIVE + "2/index.m3u8", stream(openPlayer(tapChannel(Host.launch(), 1))));
    }

    @Test
    public void patternPageThatNoLongerMatchesIsReportedOnce() {
        // An empty page leaves channel id 4's pattern with nothing to match.
        StandInServer.override("stream.example", "/page/pattern.html", 200, "<html><body></body></html>");
        assertTrue(openPlayer(tapChannel(Host.launch(), 3)).isFinishing());
        // Exactly one toast and one streamError hit on the app's tracker: the failure is reported
        // once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, ((App) RuntimeEnvironment.getApplication()).getTracker().getHits().stream()
                .filter(hit -> "streamError".equals(hit.get("action"))).count());
    }

    @Test
    public void startAdShowsEveryNthOpeningByTheConfigOrTheChannelCounterThenTheChannelOpens() {
        // Every second opening: by the config's count when adsonopen, else by the channel's openAds.
        for (boolean adsOnOpen : new boolean[]{true, false}) {
            // close_item=2 makes every second opening show the interstitial; adsonopen picks which
            // counter decides.
            config("adsonopen=" + adsOnOpen + ";close_item=2");
            // With adsonopen off, each channel's own counter decides, so every "D":0 in the served
            // list becomes "D":2.
            if (!adsOnOpen) StandInServer.override("api.example", "/tv/channels.php", 200,
                    StandInServer.encode(StandInServer.data("channels.json").replace("\"D\":0", "\"D\":2")));
            MainActivity main = Host.launch();
            // Read after the launch, so an ad shown during the launch itself is not counted.
            int shown = InterstitialAd.shownCount;
            // The first tap shows no ad and the second shows one; both still start the player.
            assertEquals(PlayerActivity.class.getName(), tapChannel(main, 0).getComponent().getClassName());
            assertEquals(shown, InterstitialAd.shownCount);
            assertEquals(PlayerActivity.class.getName(), tapChannel(main, 0).getComponent().getClassName());
            assertEquals(shown + 1, InterstitialAd.shownCount);
        }
    }

    @Test
    public void closingAWatchedStreamCountsAndShowsTheCloseAdOnceDue() throws Exception {
        // close_item=2 makes every second watched stream show the close ad.
        config("close_item=2;dur_close=0");
        MainActivity main = Host.launch();
        int shown = InterstitialAd.shownCount;
        // Not prepared: no count. Watched: counts, no ad yet. Watched again: the ad, then the close.
        for (int open = 0; open < 3; open++) {
            PlayerActivity player = openPlayer(tapChannel(main, 0));
            // Opening 0 closes unprepared and does not count; openings 1 and 2 are prepared, so
            // they count as 1 and 2.
            if (open > 0) prepare(player);
            player.onBackPressed();
            // On the third back press the due ad shows and the player is not yet finishing; it
            // closes after the ad, which the wait below allows for.
            assertEquals(open < 2, player.isFinishing());
            Host.idleUntil("the player to close", player::isFinishing);
        }
        // One ad over three openings, shown on the third.
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }
}
