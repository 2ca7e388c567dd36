package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.onesignal.OneSignal;
import com.torvotia.radyo.activities.ContactActivity;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.NewsActivity;
import com.torvotia.radyo.activities.PlayerActivity;
import com.torvotia.radyo.activities.RadioActivity;
import com.torvotia.radyo.activities.SettingsActivity;
import com.torvotia.radyo.adapters.NewsAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.fragments.NewsFragment;
import com.torvotia.radyo.settings.FootballNotificationsFragment;
import com.torvotia.radyo.settings.NotificationsFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** News, contact form, settings. */
@RunWith(RobolectricTestRunner.class)
public class NewsContactSettingsTest {
    private static final String[] TOPICS = {"news", "film", "show", "updates", "turkish_leagues", "other_leagues"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.server();
        for (String topic : TOPICS) OneSignal.sendTag(topic, "-"); // the push stand-in keeps tags across tests
    }

    @Test
    public void newsTabListsItemsAndTapShowsTheArticleWithoutScripts() {
        RecyclerView list = newsTab(Host.launch()).findViewById(R.id.recycler_view);
        Host.idleUntil("the news list", () -> list.getChildCount() == 3);
        View item = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Kent kütüphanesi artık gece de açık", ((TextView) item.findViewById(R.id.text)).getText().toString());
        ImageView image = item.findViewById(R.id.image);
        Host.idleUntil("the news image", () -> image.getDrawable() != null);
        // a lazy image is taken from data-original, not its gif placeholder
        assertEquals("http://images.example/news/1002.jpg", ((NewsAdapter) list.getAdapter()).getItems().get(1).getImage());

        item.performClick();
        NewsActivity news = Host.open(NewsActivity.class, Host.nextStarted()).get();
        assertEquals("Kent kütüphanesi artık gece de açık", news.getTitle().toString());
        WebView web = news.findViewById(R.id.webview);
        Host.idleUntil("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Okuyucular salonlarda ücretsiz internetten de yararlanabilecek."));
        assertFalse(html.contains("script") || html.contains("document.write") || html.contains("Çok okunanlar"));
    }

    @Test
    public void articleWithPercentAndHashSignsIsShownWhole() {
        StandInServer.override("news.example", "/haberler/indirim-1004.html", 200,
                "<html><body><div id=\"BlokAltSol\"><p>Biletlerde %50 indirim #kampanya sürüyor</p></div></body></html>");
        WebView web = Host.open(NewsActivity.class, new Intent(app, NewsActivity.class).putExtra("title", "İndirim")
                .putExtra("url", "http://news.example/haberler/indirim-1004.html")).get().findViewById(R.id.webview);
        Host.idleUntil("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Biletlerde %50 indirim #kampanya sürüyor"));
    }

    @Test
    public void unreachableNewsShowsNetworkErrorWithRetryAndAPageWithoutItemsTheEmptyMessage() {
        StandInServer.override("news.example", "/haberler/", -1, "");
        View tab = newsTab(Host.launch());
        View error = tab.findViewById(R.id.error_layout);
        Host.idleUntil("the network error", () -> shows(error, R.string.error_networking));

        StandInServer.override("news.example", "/haberler/", 200, "<html><body><p>Yok</p></body></html>");
        error.findViewById(R.id.button).performClick();
        Host.idleUntil("the empty message", () -> shows(error, R.string.error_empty_data));

        StandInServer.reset();
        error.findViewById(R.id.button).performClick();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        Host.idleUntil("the news list", () -> list.getChildCount() == 3);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void contactFromDrawerPrefillsEmailSendsTheFormAndThanks() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("email", "ayse@example.com").commit();
        ContactActivity contact = fromDrawer(Host.launch(), 1, ContactActivity.class);
        assertEquals("ayse@example.com", field(contact, R.id.edittext_email).getText().toString());
        send(contact, "Ayşe", null, "Yayın donuyor");

        SweetAlertDialog dialog = answer(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals(app.getString(R.string.thank_you_for_feedback), dialog.getTitleText());
        var sent = StandInServer.messages().get(0);
        assertEquals("Ayşe|ayse@example.com|Yayın donuyor", sent.get("name") + "|" + sent.get("email") + "|" + sent.get("message"));
        assertEquals(List.of("POST https://contact.example/contact.php?app=YOUR_APP_ID"), StandInServer.requests().stream()
                .filter(r -> r.contains("contact.example")).collect(Collectors.toList()));
    }

    @Test
    public void emptyFieldsAreMarkedRequiredAndFocusedAndNothingIsSent() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText name = field(contact, R.id.edittext_name), email = field(contact, R.id.edittext_email);
        String required = app.getString(R.string.required_field);
        send(contact, null, null, null);
        for (int id : new int[]{R.id.edittext_name, R.id.edittext_email, R.id.edittext_message})
            assertEquals(required, String.valueOf(field(contact, id).getError()));
        assertTrue(email.hasFocus());

        send(contact, null, "a@b.example", "Merhaba");
        assertEquals(required, String.valueOf(name.getError()));
        assertNull(email.getError());
        assertTrue(name.hasFocus());
        Host.idle();
        assertTrue(StandInServer.requests().isEmpty());
    }

    @Test
    public void serverFailureShowsTheErrorDialog() {
        StandInServer.override("contact.example", "/contact.php", 500, "{\"status\":\"error\"}");
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        send(contact, "Ayşe", "a@b.example", "Merhaba");
        assertEquals(app.getString(R.string.contact_server_error), answer(SweetAlertDialog.ERROR_TYPE).getTitleText());
        assertTrue(StandInServer.messages().isEmpty());
    }

    @Test
    public void settingsFromDrawerSwitchesEveryTopicOffWithAllNotifications() {
        SettingsActivity settings = fromDrawer(Host.launch(), 2, SettingsActivity.class);
        PreferenceFragment screen = screen(settings);
        assertTrue(screen instanceof NotificationsFragment);
        tap(screen, "pref_all_notifications");
        for (String topic : new String[]{"news", "film", "show", "updates"})
            assertFalse(((SwitchPreference) screen.findPreference("pref_notification_" + topic)).isChecked());
        for (String topic : TOPICS) assertEquals(topic, "false", OneSignal.getTags().get(topic));
    }

    @Test
    public void eachTopicAndFootballLeagueSendsItsOwnTag() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(screen(settings), "pref_notification_film");
        assertEquals("false", OneSignal.getTags().get("film"));
        assertEquals("-", OneSignal.getTags().get("news"));

        tap(screen(settings), "pref_notification_football");
        assertTrue(screen(settings) instanceof FootballNotificationsFragment);
        tap(screen(settings), "pref_notification_turkish_leagues");
        assertEquals("false", OneSignal.getTags().get("turkish_leagues"));
        assertEquals("-", OneSignal.getTags().get("other_leagues"));
    }

    @Test
    public void startTabAndFullscreenChosenInSettingsAreHonoured() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(screen(settings), "pref_startup_tab");
        var choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        tap(screen(settings), "pref_fullscreen");

        MainActivity main = Host.launch();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        ((RecyclerView) main.findViewById(R.id.recycler_channels)).getLayoutManager().findViewByPosition(0).findViewById(R.id.cardview_channel).performClick();
        Activity shown = Robolectric.buildActivity(PlayerActivity.class, Host.nextStarted()).create().get();
        assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void firstLaunchSubscribesToAllTopicsOnce() {
        Host.launch();
        for (String topic : TOPICS) assertEquals(topic, "true", OneSignal.getTags().get(topic));
        OneSignal.sendTag("news", "false");
        Host.launch();
        assertEquals("false", OneSignal.getTags().get("news"));
    }

    @Test
    public void radioSettingsItemOpensTheSettingsScreen() {
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        // The station download ends here, not in the next test.
        Host.idleUntil("the stations", () -> !DataStore.stations.isEmpty());
        shadowOf(radio).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    private static View newsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        Fragment[] news = new Fragment[1];
        Host.idleUntil("the news tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof NewsFragment && f.getView() != null) news[0] = f;
            return news[0] != null;
        });
        return news[0].getView();
    }

    private static <T extends Activity> T fromDrawer(MainActivity main, int position, Class<T> type) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        var next = Host.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Host.open(type, next).get();
    }

    private boolean shows(View error, int message) {
        return error.getVisibility() == View.VISIBLE && app.getString(message)
                .equals(((TextView) error.findViewById(R.id.textview_error_message)).getText().toString());
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Fills the form (null keeps a field) and taps send. */
    private static void send(ContactActivity contact, String name, String email, String message) {
        if (name != null) field(contact, R.id.edittext_name).setText(name);
        if (email != null) field(contact, R.id.edittext_email).setText(email);
        if (message != null) field(contact, R.id.edittext_message).setText(message);
        contact.findViewById(R.id.button_submit_message).performClick();
    }

    private static SweetAlertDialog answer(int type) {
        Host.idleUntil("the answer dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == type);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The preference screen shown, once bound. */
    private static PreferenceFragment screen(SettingsActivity settings) {
        Host.idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference's row, as a user does. */
    private static void tap(PreferenceFragment screen, String key) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        var adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
