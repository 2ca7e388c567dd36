/*
 * Base for the main tabbed screen. It builds a toolbar with a drawer toggle, a three-row drawer
 * and a ViewPager of BaseFragment tabs, then pushes loading, error or channel data into every tab.
 * notifyTabs and distributeChannels both record what they last sent, and a fragment lifecycle
 * callback replays it to any tab whose activity is created later, so the order of tab creation and
 * data arrival does not matter. The reminder row opens a dialog that schedules ReminderService
 * with AlarmManager.
 */
package com.torvotia.radyo.activities.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.ContactActivity;
import com.torvotia.radyo.activities.SettingsActivity;
import com.torvotia.radyo.adapters.ChannelReminderAdapter;
import com.torvotia.radyo.adapters.FragmentTabAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.fragments.BaseFragment;
import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.vendor.ReminderService;

import java.util.ArrayList;

/**
 * Screen with a toolbar, a drawer (reminder, contact, settings) and tabs in a ViewPager. The
 * subclass adds the tabs with addTab and hands them data through notifyTabs and
 * distributeChannels.
 */
public abstract class DrawerActivity extends BaseActivity {
    /**
     * Tabs in the order they were added. The lifecycle callback uses this list to tell tab
     * fragments apart from any other fragment.
     */
    protected ArrayList<BaseFragment> tabFragments = new ArrayList<>();
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected FavoritesDbAdapter favoriteStore;
    protected MenuItem searchMenuItem;
    protected SearchView searchView;

    private FragmentTabAdapter tabAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * What the tabs were last handed (the notifyTabs state, 1 once channels are distributed, with
     * DataStore's lists), so a tab whose view is made after an early answer gets it too.
     */
    private int tabState = 0;
    /**
     * Favourites from the last distributeChannels call, replayed with DataStore's lists to tabs
     * created later.
     */
    private ArrayList<Channel> shownFavorites;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        favoriteStore = new FavoritesDbAdapter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        // The rows are picked by position: 0 reminder, 1 contact, 2 settings.
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.reminder), getString(R.string.contact), getString(R.string.settings)}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, whichever row was picked.
                drawerLayout.closeDrawer(GravityCompat.START);
                if (position == 0) {
                    // Position 0 opens the dialog only when canOpenReminder allows it.
                    if (canOpenReminder()) showReminderDialog();
                } else if (position == 1) {
                    startActivity(new Intent(DrawerActivity.this, ContactActivity.class));
                } else {
                    // Reached for position 2, the only other row.
                    startActivity(new Intent(DrawerActivity.this, SettingsActivity.class));
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Registered non-recursively, so only fragments directly in this manager are replayed to.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                // Fragments not added through addTab are skipped.
                if (!tabFragments.contains(f)) return;
                // State 1 means channels were handed out, so the late tab gets the same lists the
                // other tabs got.
                if (tabState == 1) {
                    ((BaseFragment) f).showChannels(DataStore.channels, shownFavorites);
                    ((BaseFragment) f).showCategories(DataStore.categories, DataStore.channels, shownFavorites);
                } else {
                    // Loading and error states go through notifyTab, the same as for the tabs that
                    // already exist.
                    notifyTab((BaseFragment) f, tabState);
                }
            }
        }, false);
    }

    /**
     * Every tab is kept alive, so the data handed out by distributeChannels reaches tabs that are
     * not shown yet.
     */
    protected void addTab(BaseFragment fragment, String title) {
        tabFragments.add(fragment);
        // notifyDataSetChanged lets the pager and the tab strip pick up the new page.
        tabAdapter.addFragment(fragment, title);
        tabAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(tabFragments.size());
    }

    public FavoritesDbAdapter getFavoriteStore() {
        return favoriteStore;
    }

    /**
     * 0 shows the loading state in every tab, -1 the error state.
     */
    protected void notifyTabs(int state) {
        // Saved first, so a tab created during or after the loop gets the same state.
        tabState = state;
        for (BaseFragment fragment : tabFragments) {
            notifyTab(fragment, state);
        }
    }

    /**
     * Any state other than 0 or -1 leaves the tab as it is.
     */
    private void notifyTab(BaseFragment fragment, int state) {
        if (state == 0) {
            fragment.showLoading();
        } else if (state == -1) {
            fragment.showError();
        }
    }

    /**
     * Each tab takes the part it displays: the channel tab the channels, the category tab the
     * categories, the favourites tab the stored favourites matched against the channels.
     */
    protected void distributeChannels(ArrayList<Channel> favorites, ArrayList<Category> categories, ArrayList<Channel> channels) {
        // The lists go into DataStore before the tabs are told. Late tabs and the reminder dialog
        // then read the same lists.
        DataStore.setChannels(channels);
        DataStore.setCategories(categories);
        // From here on, late tabs get data instead of a loading state.
        tabState = 1;
        shownFavorites = favorites;
        for (BaseFragment fragment : tabFragments) {
            fragment.showChannels(channels, favorites);
            fragment.showCategories(categories, channels, favorites);
        }
    }

    /**
     * Asked before the reminder dialog opens. The subclass refuses, with its own message, while
     * there are no channels to pick from.
     */
    protected boolean canOpenReminder() {
        return true;
    }

    /**
     * Hook for the subclass: MainActivity loads the channel list here, also as the tabs' retry.
     */
    public void downloadChannels() {
    }

    protected String getPreference(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    private void showReminderDialog() {
        // Inflated with a null parent because the dialog owns the view.
        View view = getLayoutInflater().inflate(R.layout.dialog_reminder, null);
        final Spinner channelSpinner = (Spinner) view.findViewById(R.id.spinner_reminder_channel);
        final EditText messageInput = (EditText) view.findViewById(R.id.edittext_reminder_message);
        final EditText minutesInput = (EditText) view.findViewById(R.id.edittext_reminder_minutes);
        // The spinner lists DataStore.channels as they are now.
        channelSpinner.setAdapter(new ChannelReminderAdapter(this, R.layout.item_channel_reminder, R.id.title, DataStore.channels));

        new AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The channel and the minutes are checked in setReminder after OK.
                        setReminder((Channel) channelSpinner.getSelectedItem(),
                                messageInput.getText().toString(), minutesInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Sets an alarm that starts ReminderService after the given minutes. The request code is the
     * channel id, so a new reminder for the same channel replaces the earlier one.
     */
    private void setReminder(Channel channel, String message, String minutesText) {
        int minutes;
        try {
            // Blank or non-numeric text, or a number beyond int range, becomes -1 and is rejected
            // below. An input of 0 sets the alarm for now.
            minutes = Integer.parseInt(minutesText.trim());
        } catch (NumberFormatException e) {
            minutes = -1;
        }
        // Negative minutes, or a null selection as with an empty spinner, show the invalid toast
        // and set nothing.
        if (channel == null || minutes < 0) {
            Toast.makeText(this, getString(R.string.reminder_invalid), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ReminderService.class);
        // The extras carry the id, the title and the user's text to ReminderService.
        intent.putExtra("reminder.channel.id", channel.getId());
        intent.putExtra("reminder.channel.title", channel.getTitle());
        intent.putExtra("reminder.user.message", message);
        // FLAG_UPDATE_CURRENT puts the new title and message into the replaced intent;
        // FLAG_IMMUTABLE keeps the sender from filling in more.
        PendingIntent pendingIntent = PendingIntent.getService(this, channel.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // minutes * MINUTE_IN_MILLIS is computed as a long because the constant is a long. For
        // example, 15 minutes gives now + 15 × 60000 = now + 900000 ms, and RTC_WAKEUP wakes the
        // device at that wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS, pendingIntent);
        Toast.makeText(this, getString(R.string.reminder_set), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the drawer icon; other items go to the base handling.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only otherwise leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
