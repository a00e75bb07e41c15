/*
 * Hosts the main screen: a five-page pager with a custom tab strip, and the code that loads
 * channel and feed data from the server into local content-provider tables. Each request is
 * serialized with Gson, AES-encrypted with a key read from preferences and sent through the
 * Retrofit endpoint; each response is decrypted, parsed, written in batch operations and then
 * announced by broadcast. One receiver, registered for the activity's lifetime, picks up channel
 * results, update notices and tab-refresh requests, and turns them into saves, dialogs or a
 * refreshed chat-tab marker. Extras in the launching or a new intent can open a user profile or a
 * channel screen straight away. Startup also asks for location permission and, depending on a
 * first-time preference marker, contacts permission.
 */
package com.evmevik.messenger;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmevik.messenger.callwebrtc.CallActivity;
import com.evmevik.messenger.callwebrtc.CallService;
import com.evmevik.messenger.channels.ChannelsFragment;
import com.evmevik.messenger.channels.DetailedChannelActivity;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.ContactSyncTask;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.fragment.DiscoverFragment;
import com.evmevik.messenger.fragment.FeedsFragment;
import com.evmevik.messenger.fragment.MenuFragment;
import com.evmevik.messenger.model.ApiResponse;
import com.evmevik.messenger.model.Channel;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.model.RecentChannelIds;
import com.evmevik.messenger.model.Feed;
import com.evmevik.messenger.model.FeedSyncRequest;
import com.evmevik.messenger.model.FriendsFeedResponse;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.provider.ChannelColumns;
import com.evmevik.messenger.provider.EntryColumns;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.support.ChatContainerFragment;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.ui.SearchActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Push-launch mode read from the is_match_like extra. A value of 1 switches to the chat tab
     * and opens a profile, 2 opens only the profile, and 0 does nothing; 0 is also the default
     * when the extra is absent.
     */
    public int matchLikeType;
    /**
     * User id from the user_id_from_push extra, handed to ProfileActivity. It is null when the
     * intent lacks that extra.
     */
    public String pushUserId;

    /**
     * Stays null until onCreate assigns it, which is why updateTabHighlight checks it before use.
     */
    private TabLayout tabLayout;
    /**
     * Shown or hidden per page by the pager listener in setupViewPager.
     */
    AppBarLayout appBarLayout;

    AppCompatTextView toolbarSearchView;
    /**
     * Built in onCreate after the pager is set up. fetchChannels and fetchFeeds both dereference
     * it, so it must be assigned before either of them runs.
     */
    MyApiEndpointInterface apiEndpoint;
    /**
     * Holds only the most recently enqueued request, because fetchChannels and fetchFeeds each
     * overwrite this reference.
     */
    Call<String> currentCall;
    private ViewPager mViewPager;

    /**
     * Public load-state strings that all start at "0". fetchFeeds sets feedsLoadState, and
     * fetchChannels or the receiver sets channelsLoadState, in each case from the server's
     * selected-column value.
     */
    public String feedsLoadState = "0";
    public String channelsLoadState = "0";
    public String usersLoadState = "0";
    public String chatLoadState = "0";

    /**
     * Runs on the main thread, because onCreate registers it with a null scheduler.
     * action_get_channels either starts a full fetch (no extras) or saves the channels it carries,
     * and in both extras cases it forwards the load state. ACTION_FORCEUPDATE and
     * ACTION_UPDATE_AVAILABLE open the two update dialogs, and update_tab_view re-checks the chat
     * tab's pending marker.
     */
    private BroadcastReceiver forceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    if(intent.getAction().equals("action_get_channels")) {
                        // A channel broadcast with no extras at all counts as a reload request, so
                        // the receiver calls fetchChannels and stops there.
                        if (intent.getExtras() == null) { fetchChannels(); return; }
                        // Rows are written only when the bundle decodes to at least one channel.
                        // Otherwise the receiver skips the save and only forwards the load state
                        // below.
                        if (Channel.fromBundle(intent.getExtras()).size() > 0) {
                            RecentChannelIds recentChannelIds = RecentChannelIds.fromBundle(intent.getExtras());
                            // All three recent ids equal to "0" marks a first page, so the table
                            // is emptied before the insert. For example, ids "0","0","0" clear the
                            // table and then save; ids "12","0","0" append to the existing rows.
                            if(recentChannelIds.getLastJoinedId().equals("0") &&
                                    recentChannelIds.getLastRecommendedId().equals("0") &&
                                    recentChannelIds.getLastCreatedId().equals("0")) {
                                clearChannels();
                            }
                            // The three flags travel as strings such as "1" and are parsed to ints
                            // here. Every row in this save receives the same three flag values.
                            saveChannels(Channel.fromBundle(intent.getExtras()),
                                    Integer.parseInt(intent.getStringExtra("IS_RECOMMENDED")),
                                    Integer.parseInt(intent.getStringExtra("IS_JOINED")),
                                    Integer.parseInt(intent.getStringExtra("IS_CREATED")));
                            channelsLoadState = intent.getStringExtra("CHANNEL_LOAD_STATE");
                        }
                        // This is sent whether or not anything was saved. Its CHANNEL_LOAD_STATE
                        // extra is copied from the incoming intent and can be null.
                        sendBroadcast(new Intent(ChannelsFragment.ACTION_UPDATE_CHANNELS).putExtra("CHANNEL_LOAD_STATE",
                                intent.getStringExtra("CHANNEL_LOAD_STATE")));
                   } else if(intent.getAction().equals("ACTION_FORCEUPDATE")) {
                        showUpdateDialog(intent.getStringExtra("NOTIFICATION_FORCEUPDATE_URL"),intent.getStringExtra("NOTIFICATION_FORCEUPDATE_TEXT"));
                    } else if(intent.getAction().equals("ACTION_UPDATE_AVAILABLE")) {
                        showOptionalUpdateDialog(intent.getStringExtra("NOTIFICATION_UPDATE_URL"));
                    } else if(intent.getAction().equals("update_tab_view"))  {
                        updateTabHighlight();
                    }
                }
        }
    };
    /**
     * Parallel lists indexed by tab position. setupTabViews loops up to fragments.size(), and
     * createTabView reads tabTitles and tabIcons at that same index, so both of those lists need
     * at least as many entries as fragments.
     */
    final List<Fragment> fragments = new ArrayList<>();
    final List<String> tabTitles = new ArrayList<>();
    final List<Integer> tabIcons = new ArrayList<>();

    /**
     * Shows the server's message with Update and Cancel buttons. setCancelable(false) only blocks
     * dismissal by back press or an outside tap; Cancel still closes the dialog. Update hands
     * updateUrl to whatever app resolves an ACTION_VIEW intent for it.
     */
    void showUpdateDialog(final String updateUrl, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Works the same way as showUpdateDialog, except the text is the fixed update_txt string
     * instead of a server message.
     */
    void showOptionalUpdateDialog(final String updateUrl) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setMessage(getString(R.string.update_txt));
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending count may have changed while another screen was in front, so the chat-tab
        // marker is re-checked each time the activity resumes.
        updateTabHighlight();
    }

    /**
     * Shows the marker dot on tab 3 (chat) whenever MessengerDatabase reports at least one pending
     * item, and hides it otherwise. It relies on tab 3 already having the custom view from
     * setupTabViews, because getCustomView would otherwise return null.
     */
    void updateTabHighlight() {
        if (MessengerDatabase.countPending()>0) {
            if (tabLayout!=null) {
                tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_highlight).setVisibility(View.VISIBLE);
            }
        } else {
            if (tabLayout!=null) {
                tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_highlight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles back presses depth first. If fm's own back stack is non-empty it pops that;
     * otherwise it recurses into each visible fragment's child manager and stops at the first one
     * that pops. Example: the activity stack is empty and the visible chat container holds one
     * child entry, so that entry is popped and the result is true. A null fm, or no level with
     * entries, returns false.
     */
    private boolean popFragmentBackStack(FragmentManager fm) {
        if (fm!=null) {
            int count=fm.getBackStackEntryCount();
            if (count>0) {
                fm.popBackStack();
                return true;
            }
            else {
                // The raw List from getFragments can contain null slots, hence the cast per
                // element and the null check.
                List fragments=fm.getFragments();
                if (fragments!=null && fragments.size()>0) {
                    for (Object obj: fragments) {
                        Fragment frag=(Fragment)obj;
                        if (frag!=null && frag.isVisible()) {
                            boolean done=popFragmentBackStack(frag.getChildFragmentManager());
                            if (done)
                                return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Default back handling, followed by an explicit finish(), runs only when no fragment
        // level consumed the press.
        if (!popFragmentBackStack(getSupportFragmentManager())) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is registered exactly as long
        // as the activity lives.
        unregisterReceiver(forceUpdateReceiver);
        super.onDestroy();
        // The call service is stopped only when no call is active, so a running call keeps its
        // service after this activity is destroyed.
        if(!CallActivity.callActive) {
            stopService(new Intent(MainActivity.this, CallService.class));
        }
        // Announces the close through the Messages_service.ACTION_APP_CLOSED broadcast, after the
        // call-service check.
        sendBroadcast(new Intent(Messages_service.ACTION_APP_CLOSED));
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this push intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        Intent m=getIntent();
        if(m != null) {
            try {
                // Both fields are re-read for every new intent. Missing extras reset matchLikeType
                // to 0 and pushUserId to null, so no earlier routing carries over.
                matchLikeType = m.getIntExtra("is_match_like", 0);
                pushUserId = m.getStringExtra("user_id_from_push");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (matchLikeType == 1) {
                // Page 3 is the chat tab. mViewPager is already set, because onCreate runs before
                // any onNewIntent.
                mViewPager.setCurrentItem(3);
                startActivity(new Intent(MainActivity.this, ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                        .putExtra(ProfileActivity.EXTRA_USER_ID, pushUserId));

            } else if (matchLikeType == 2) {
                // Mode 2 opens the profile only when the intent actually carried a user id.
                if(pushUserId!=null) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class)
                            .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                            .putExtra(ProfileActivity.EXTRA_USER_ID, pushUserId));
                }
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // registered once, for the activity's life: onDestroy unregisters it
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_get_channels");
        intentFilter.addAction("ACTION_FORCEUPDATE");
        intentFilter.addAction("ACTION_UPDATE_AVAILABLE");
        intentFilter.addAction("update_tab_view");
        // Passing a permission means only senders holding ApplicationContext.BROADCAST_PERMISSION
        // can reach the receiver. The null scheduler delivers to the main thread.
        registerReceiver(forceUpdateReceiver, intentFilter, ApplicationContext.BROADCAST_PERMISSION, null);
        ApplicationContext.applyTheme(R.style.BarTheme_blue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation icon acts as a search button; its tap arrives as android.R.id.home in
        // onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.search_bar_icons);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        // The push extras are read from the launching intent, with the same defaults as in
        // onNewIntent.
        Intent m=getIntent();
        try {
            matchLikeType = m.getIntExtra("is_match_like",0);
            pushUserId = m.getStringExtra("user_id_from_push");
        }catch(Exception e) {
            e.printStackTrace();
        }
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The pager needs its adapter before setupWithViewPager creates tabs from it, and the tabs
        // must exist before setupTabViews gives them custom views. Reordering these three steps
        // would break that chain.
        setupViewPager(mViewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        setupTabViews();
        // Marks tab 2 as selected, matching setCurrentItem(2) in setupViewPager, so the
        // highlighted tab agrees with the page shown at launch.
        tabLayout.getTabAt(2).getCustomView().setSelected(true);

        apiEndpoint = ApiHelper.createApiEndpoint();

        toolbarSearchView = (AppCompatTextView) findViewById(R.id.toolbar_search_textView);

        toolbarSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        // Location permission is requested on every launch while it is not granted. The answer
        // comes back in onRequestPermissionsResult with request code 3.
        requestLocationPermission();
        this.startService(new Intent(this, Messages_service.class));
        // Applies the same push routing as onNewIntent.
        if(matchLikeType == 1) {
            mViewPager.setCurrentItem(3);
            startActivity(new Intent(MainActivity.this, ProfileActivity.class)
                    .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                    .putExtra(ProfileActivity.EXTRA_USER_ID, pushUserId));

        } else if(matchLikeType == 2) {
            startActivity(new Intent(MainActivity.this, ProfileActivity.class)
                    .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                    .putExtra(ProfileActivity.EXTRA_USER_ID, pushUserId));
        }
        // All three channel extras must be present. The null checks also keep a null value out of
        // the String switch, which would throw a NullPointerException.
        if (getIntent().getStringExtra("channel-name") != null && getIntent().getStringExtra("channel-tag")!= null &&getIntent().getStringExtra("channel-id")!= null) {
            // CHANNELREJECTED opens nothing. CHANNELAPPROVED opens DetailedChannelActivity with
            // channel_type 3 and CHANNEL_NEW_POST with channel_type 2, both with channel_state
            // "0".
            switch (getIntent().getStringExtra("channel-tag")) {
                case "CHANNELREJECTED":
                    break;
                case "CHANNELAPPROVED":
                    Intent i= new Intent(this, DetailedChannelActivity.class);
                    i.putExtra("channel_id", getIntent().getStringExtra("channel-id"));
                    i.putExtra("channel_title", getIntent().getStringExtra("channel-name"));
                    i.putExtra("channel_state", "0");
                    i.putExtra("channel_type", 3);
                    startActivity(i);
                    break;
                case "CHANNEL_NEW_POST":
                    Intent intent= new Intent(this, DetailedChannelActivity.class);
                    intent.putExtra("channel_id", getIntent().getStringExtra("channel-id"));
                    intent.putExtra("channel_title", getIntent().getStringExtra("channel-name"));
                    intent.putExtra("channel_state", "0");
                    intent.putExtra("channel_type", 2);
                    startActivity(intent);
                    break;

            }
        }
        // When the stored value is IS_FIRSTTIME, the contacts request is skipped for this launch
        // and putPrefString is called with NOT_FIRSTTIME. Any other stored value leads to a
        // contacts permission request.
        if(AppUtils.getPrefString(this,"PREF_KEY_IS_FIRSTTIME").equals("IS_FIRSTTIME")) {
            AppUtils.putPrefString(this,"NOT_FIRSTTIME","PREF_KEY_IS_FIRSTTIME");
        } else {
            requestContactsPermission();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is the search navigation icon set in onCreate, so it opens the
                // same SearchActivity as tapping the toolbar text. The result of super is returned
                // even after the tap has been handled here.
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the status bar color on Lollipop and above.
     *
     */
    public void setStatusBarColor(int colorType) {

        // colorType is a color resource id, resolved through getResources.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect. Below Lollipop the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(colorType));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of these calls fixes tab indices used across this class: 0 feeds, 1 channels,
        // 2 discover, 3 chat (pending marker and push routing), 4 more.
        MainPagerAdapter adapter = new MainPagerAdapter(MainActivity.this, getSupportFragmentManager());
        adapter.addTab(new FeedsFragment(), getString(R.string.new_feeds), R.drawable.selector_tab_feeds);
        adapter.addTab(ChannelsFragment.newInstance(), getString(R.string.channels), R.drawable.selector_tab_channels);
        adapter.addTab(DiscoverFragment.newInstance(), getString(R.string.discover), R.drawable.selector_tab_discover);
        adapter.addTab(ChatContainerFragment.newInstance(), getString(R.string.chat), R.drawable.selector_tab_chat);
        adapter.addTab(MenuFragment.newInstance(), getString(R.string.more), R.drawable.selector_tab_more);

        // Keeps up to three pages on each side of the current one alive. Starting from discover
        // (2), that covers indices 0 to 4, so all five fragments stay created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Adjusts the app bar, action bar and status bar color for each page.
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        appBarLayout.setVisibility(View.GONE);
                        appBarLayout.setVisibility(View.GONE);
                        getSupportActionBar().show();
                        setStatusBarColor(R.color.colorPrimaryDark_rocket);
                        break;
                    case 1:
                        // The visible-then-gone pair leaves the app bar hidden, as on page 0. The
                        // status bar is set to the blue dark shade directly, without going through
                        // setStatusBarColor.
                        appBarLayout.setVisibility(View.VISIBLE);
                        appBarLayout.setVisibility(View.GONE);
                        getSupportActionBar().show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_blue));
                        }
                        break;
                    // The chat page only adjusts the activity-state flag. The app bar and colors
                    // stay as the previous page left them.
                    case 3:
                        if(!ApplicationContext.getActivityState()) {
                            ApplicationContext.setStopActivity(false);
                        }
                        break;
                    // Reached by pages 2 and 4. It shows the app bar and colors the status bar and
                    // search field for the current theme; a theme value outside the six listed
                    // leaves the colors unchanged.
                    default:
                        if(ApplicationContext.getActivityState()) {
                            ApplicationContext.setStopActivity(true);
                        }
                        appBarLayout.setVisibility(View.VISIBLE);

                        if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_GREEN) {
                            setStatusBarColor(R.color.colorPrimaryDark_green);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.color_green));
                        }else if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_ORANGE){
                            setStatusBarColor(R.color.colorPrimaryDark_orange);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.color_orange));
                        }else if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_BLUE){
                            setStatusBarColor(R.color.colorPrimaryDark_blue);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }else if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_RED){
                            setStatusBarColor(R.color.colorPrimaryDark_red);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.color_red));
                        }else if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_TEAL){
                            setStatusBarColor(R.color.colorPrimaryDark_teal);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.color_teal));
                        }else if(ApplicationContext.getApplyThemeValue() == ApplicationContext.THEME_CHARCOAL){
                            setStatusBarColor(R.color.colorPrimaryDark_charcoal);
                            toolbarSearchView.setBackgroundColor(getResources().getColor(R.color.color_charcoal));
                        }
                }

            }
        });

    }
    public void fetchChannels() {

        // Requests the channel list from the start: all three last-ids are "0", and the user id
        // comes from preferences.
        RecentChannelIds recentChannelIds = new RecentChannelIds();
        recentChannelIds.setUserId(AppUtils.getPrefString(MainActivity.this,"user_id"));
        recentChannelIds.setLastCreatedId("0");
        recentChannelIds.setLastJoinedId("0");
        recentChannelIds.setLastRecommendedId("0");
        // The same preference key encrypts the request and decrypts the response. It and the Gson
        // instance are final so the callback can capture them.
        final String key = AppUtils.getPrefString(ApplicationContext.getContext(),"key_enc_dec");
        final Gson json = new Gson();
        String str = json.toJson(recentChannelIds);
        // stripQuotes is applied to the JSON text before it is encrypted.
        str = AppUtils.stripQuotes(str.toString());
        try {
            str = AesCrypto.encrypt(key,str);
            currentCall = apiEndpoint.SelectChannels(str);
            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-success HTTP status, like any exception below, ends in a bare
                    // ACTION_UPDATE_CHANNELS broadcast with no load-state extra.
                    if(response.isSuccessful()) {
                        try {
                            String str = AesCrypto.decrypt(key,response.body());
                            ApiResponse apiResponse = json.fromJson(str.trim(),ApiResponse.class);
                            // Reads the ChannelDTO array from the result. The TypeToken keeps the
                            // List<Channel> element type, which Gson needs because generics are
                            // erased at runtime.
                            JSONArray data = AesCrypto.getJSONArray(apiResponse.getResult(),"ChannelDTO");
                            String updateUrl = null;
                            Type listType = new TypeToken<List<Channel>>(){}.getType();
                            List<Channel> channelList = json.fromJson(data.toString(),listType);
                            if(channelList.size() > 0) {
                                RecentChannelIds recentChannelIds = apiResponse.getRecentChannelIds();
                                // The first-page test here uses the ids returned in the response,
                                // not the all-"0" ids that were sent. So whether the table is
                                // cleared depends on what the server reports.
                                if(recentChannelIds.getLastJoinedId().equals("0") &&
                                        recentChannelIds.getLastRecommendedId().equals("0") &&
                                        recentChannelIds.getLastCreatedId().equals("0")) {
                                    clearChannels();
                                }
                                saveChannels(channelList,
                                        Integer.parseInt(apiResponse.getIsRecommanded()),
                                        Integer.parseInt(apiResponse.getIsJoined()),
                                        Integer.parseInt(apiResponse.getIsCreated()));
                                // The load state is updated only when channels came back; an empty
                                // list leaves the previous value.
                                channelsLoadState = apiResponse.getSelectedColumn();
                            }
                            // The bundle passes the response's recent ids, the three flag strings
                            // and the load state to the action_get_channels receiver.
                            Bundle b = new Bundle();
                            RecentChannelIds recentChannelIds = apiResponse.getRecentChannelIds();
                            b = RecentChannelIds.toBundle(recentChannelIds,b);
                            b.putString("IS_RECOMMENDED", apiResponse.getIsRecommanded());
                            b.putString("IS_JOINED", apiResponse.getIsJoined());
                            b.putString("IS_CREATED", apiResponse.getIsCreated());
                            b.putString("CHANNEL_LOAD_STATE",channelsLoadState);
                            // A force update takes priority: only ACTION_FORCEUPDATE is broadcast,
                            // so action_get_channels is not sent for this response, even though
                            // the channels were already saved above.
                            if (apiResponse.getIsForce_update()) {
                                b.putString("NOTIFICATION_FORCEUPDATE_URL",apiResponse.getUrl());
                                b.putString("NOTIFICATION_FORCEUPDATE_TEXT",apiResponse.getMessage());
                                sendBroadcast(new Intent("ACTION_FORCEUPDATE").putExtras(b));
                            } else {
                                if (apiResponse.getIsOptional_update()) {

                                    updateUrl = apiResponse.getUrl();
                                }
                                // The channel broadcast goes out before any optional update dialog
                                // is shown.
                                sendBroadcast(new Intent("action_get_channels").putExtras(b));
                                if (updateUrl != null) {
                                    showOptionalUpdateDialog(updateUrl);
                                }
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                            sendBroadcast(new Intent(ChannelsFragment.ACTION_UPDATE_CHANNELS));
                        }
                    } else {
                        sendBroadcast(new Intent(ChannelsFragment.ACTION_UPDATE_CHANNELS));
                    }
                    }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // handle execution failures like no internet connectivity
                    sendBroadcast(new Intent(ChannelsFragment.ACTION_UPDATE_CHANNELS));
                }
            });
        } catch (Exception e) {
            // Reached when encryption or building the call throws before any request is sent. It
            // still broadcasts ACTION_UPDATE_CHANNELS.
            sendBroadcast(new Intent(ChannelsFragment.ACTION_UPDATE_CHANNELS));
            e.printStackTrace();
        }
    }

    /**
     * Gives each tab its inflated custom view. It must run after setupWithViewPager has created
     * the tabs; otherwise getTabAt returns null.
     */
    private void setupTabViews() {
        for(int i = 0; i<fragments.size();i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }
    }

    /**
     * Inflates tab_layout and fills it from the parallel lists. Example: position 1 takes
     * tabTitles.get(1) as its text and tabIcons.get(1) as the icon drawn above it, the top slot of
     * the compound drawables. Only position 3 can show the pending marker, using the same count
     * test as updateTabHighlight.
     */
    public View createTabView(int position){
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView txt_title = (TextView) tabView.findViewById(R.id.tab_title);
        ImageView tab_highlight = (ImageView) tabView.findViewById(R.id.tab_highlight);
        if (position==3) {
            if (MessengerDatabase.countPending()>0) {
                tab_highlight.setVisibility(View.VISIBLE);
            } else {
                tab_highlight.setVisibility(View.GONE);
            }
        } else {
            tab_highlight.setVisibility(View.GONE);
        }
        txt_title.setText(tabTitles.get(position));
        txt_title.setCompoundDrawablesWithIntrinsicBounds (0, tabIcons.get(position), 0, 0);
        return tabView;
    }
    /**
     * Deletes from the channel table with no selection. It is called only before a first-page
     * save.
     */
    public void clearChannels() {
        Uri uri = ChannelColumns.CONTENT_URI;

        ContentResolver resolver = getContentResolver();
        resolver.delete(uri, null, null);
    }
    /**
     * Builds one insert per channel, in list order, and applies them all as one batch followed by
     * a single change notification. Batch failures are printed and swallowed, so callers are not
     * told that the save failed.
     */
    public void saveChannels(List<Channel> channels,int isRecommended, int isJoined, int isCreated) {
        int i;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        Channel currentChannel=null;
        HashMap<String, Channel> channelsMap = new HashMap<String, Channel>();
        for (Channel channel : channels) {
            channelsMap.put(channel.getChannelId(), channel);
        }
        for (i = 0; i < channels.size(); i++) {
            currentChannel = channels.get(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ChannelColumns.CONTENT_URI);
            builder.withValue("channel_id", currentChannel.getChannelId());
            builder.withValue("channel_id_language", currentChannel.getLanguageId());
            builder.withValue("channel_name", currentChannel.getName());
            builder.withValue("channel_description", currentChannel.getDescription());
            builder.withValue("channel_image", currentChannel.getImage());
            builder.withValue("channel_url", currentChannel.getURL());
            builder.withValue("channel_nbr_sub", currentChannel.getNumberOfSubscription());
            builder.withValue("channel_created", currentChannel.getCreated());
            // These three columns take the caller's flags, not per-channel data, so one call
            // stores a single category. For example, isJoined 1 marks every inserted row as
            // joined.
            builder.withValue("channel_recommended", isRecommended);
            builder.withValue("channel_isjoined", isJoined);
            builder.withValue("channel_iscreated", isCreated);
            builder.withValue("channel_state", currentChannel.getChannelState());
            batchOperations.add(builder.build());
        }
        try {
            getContentResolver().applyBatch("com.evmevik.messenger", batchOperations);
            getContentResolver().notifyChange(ChannelColumns.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android M and above, asks for fine location when it is missing. A rationale snackbar
     * comes first when the system says one is due. Below M the method does nothing.
     */
    void requestLocationPermission() {
        int permissionCheck = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    SnackbarUtils.showLongSnackbar(MainActivity.this, getResources().getString(R.string.permission_location));
                }
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION }, 3);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactSyncTask task = new ContactSyncTask(MainActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                SnackbarUtils.showLongSnackbar(MainActivity.this, getResources().getString(R.string.permission_contact));
            }
        } else if(requestCode == 3) {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                SnackbarUtils.showErrorSnackbar(MainActivity.this,
                        getResources().getString(R.string.permission_location_not_granted));
            }
        }
    }
    /**
     * time is the last feed number already held; "0" requests the first page. The user id comes
     * from the myProfile preference object.
     */
    public void fetchFeeds(final String time) {
        AccountConfig account = (AccountConfig) AppUtils.getPrefObject("myProfile",MainActivity.this,AccountConfig.class);

        FeedSyncRequest feedSyncRequest = new FeedSyncRequest();
        feedSyncRequest.setUserId(account.getIdUser());
        feedSyncRequest.setLastFeedNumber(time);
        final String key = AppUtils.getPrefString(ApplicationContext.getContext(),"key_enc_dec");
        final Gson json = new Gson();
        String str = json.toJson(feedSyncRequest);
        str = AppUtils.stripQuotes(str.toString());
        try {
            str = AesCrypto.encrypt(key,str);
            currentCall = apiEndpoint.SelectFeeds(str);
            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful()){
                        try {
                            String str = AesCrypto.decrypt(key,response.body());
                            ApiResponse apiResponse = json.fromJson(str.trim(),ApiResponse.class);
                            JSONArray data = AesCrypto.getJSONArray(apiResponse.getResult(),"Feed");
                            Type listType = new TypeToken<List<Feed>>(){}.getType();
                            // Set before the list is checked, so even an empty page updates the
                            // feed load state.
                            feedsLoadState = apiResponse.getSelectedColumn();
                            List<Feed> feedList = json.fromJson(data.toString(),listType);
                            if(feedList.size() > 0) {
                                // Only a first page that has results empties the table. An empty
                                // first page leaves the old entries in place.
                                if(time.equals("0")) {
                                    clearFeeds();
                                }
                                saveFeeds(feedList,time);

                            }
                            // People-you-may-know data is processed on every first-page response,
                            // even when the feed list is empty. The same result text is parsed
                            // again as FriendsFeedResponse.
                            if(time.equals("0")) {
                                List<UserModel> pymkUsers = json.fromJson(apiResponse.getResult(), FriendsFeedResponse.class).getFriendsOfFriends();
                                syncPymkUsers(pymkUsers);
                                addPymkFeedEntry(pymkUsers);
                            }
                            Bundle b = new Bundle();
                            // The key is named CHANNEL_LOAD_STATE, but here it carries
                            // feedsLoadState.
                            b.putString("CHANNEL_LOAD_STATE",feedsLoadState);
                            // With a force update, only ACTION_FORCEUPDATE is broadcast, so
                            // newsFeedAction is not sent for this response.
                            if (apiResponse.getIsForce_update()) {
                                b.putString("NOTIFICATION_FORCEUPDATE_URL",apiResponse.getUrl());
                                b.putString("NOTIFICATION_FORCEUPDATE_TEXT",apiResponse.getMessage());
                                sendBroadcast(new Intent("ACTION_FORCEUPDATE").putExtras(b));
                            } else {
                                // The optional update dialog is shown before newsFeedAction goes
                                // out.
                                if (apiResponse.getIsOptional_update()) {
                                    String updateUrl = apiResponse.getUrl();
                                    if (updateUrl != null) {
                                        showOptionalUpdateDialog(updateUrl);
                                    }
                                }
                                sendBroadcast(new Intent(FeedsFragment.newsFeedAction).putExtras(b));
                            }
                        }catch (Exception e) {
                            // Parse failures, non-success responses, network failures and
                            // request-building errors all end the same way: an error snackbar plus
                            // newsFeedFailedAction.
                            e.printStackTrace();
                            SnackbarUtils.showErrorSnackbar(MainActivity.this,getString(R.string.error_occured));
                            sendBroadcast(new Intent(FeedsFragment.newsFeedFailedAction));
                        }
                    } else {
                        SnackbarUtils.showErrorSnackbar(MainActivity.this,getString(R.string.error_occured));
                        sendBroadcast(new Intent(FeedsFragment.newsFeedFailedAction));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SnackbarUtils.showErrorSnackbar(MainActivity.this,getString(R.string.error_occured));
                    sendBroadcast(new Intent(FeedsFragment.newsFeedFailedAction));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarUtils.showErrorSnackbar(MainActivity.this,getString(R.string.error_occured));
            sendBroadcast(new Intent(FeedsFragment.newsFeedFailedAction));
        }
    }
    /**
     * Inserts one batch of feed entries and then notifies observers of the entry URI once. Batch
     * failures are printed and swallowed.
     */
    public void saveFeeds(List<Feed> feeds,String time) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Feed> feedsMap = new HashMap<String, Feed>();
        for (Feed feed : feeds) {
            // Keys the map by feed id in decimal, so a duplicate id keeps only its last occurrence
            // in the list.
            feedsMap.put(Integer.toString(feed.getFeedId()), feed);
        }
        // the first page gets a header entry on top of the feeds
        if((feedsMap.size() > 0) && (time.equals("0"))) {
            // The header entry uses fixed values: entry_id 0, feed_number 0, date "1", and display
            // and media type 5, which set it apart from regular feeds.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EntryColumns.CONTENT_URI);
            builder.withValue("entry_id", 0);
            builder.withValue("idfacebookfeed","HEADER");
            builder.withValue("title","HEADER");
            builder.withValue("channel_name", "Robin");
            builder.withValue("idchannel", 0);
            builder.withValue("url","");
            builder.withValue("date", "1");
            builder.withValue("description", "");
            builder.withValue("channelimage", "");
            builder.withValue("feedimage", "");
            builder.withValue("display_type", 5);
            builder.withValue("media_type", 5);
            builder.withValue("is_active", 0);
            builder.withValue("commentscount", 0);
            builder.withValue("isliked", 0);
            builder.withValue("likescount", 0);
            builder.withValue("idobjecttype", 0);
            builder.withValue("moremedia", 0);
            builder.withValue("morecomments", 0);
            builder.withValue("feed_number", 0);
            batchOperations.add(builder.build());
        }
        // Rows are inserted in HashMap iteration order, which need not match the server's list
        // order.
        for (Feed feed : feedsMap.values()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EntryColumns.CONTENT_URI);
            builder.withValue("entry_id", feed.getFeedId());
            builder.withValue("idfacebookfeed",feed.getFacebookFeedId());
            builder.withValue("title",feed.getTitle());
            builder.withValue("idchannel", feed.getChannelId());
            builder.withValue("channel_name", feed.getChannelTitle());
            builder.withValue("url",feed.getURL());
            builder.withValue("date", feed.getCreated());
            builder.withValue("description", feed.getDescription());
            builder.withValue("channelimage", feed.getChannelImage());
            builder.withValue("feedimage", feed.getFeedImage());
            builder.withValue("media_type", feed.getMediaType());
            // Regular feeds get display_type 0, as opposed to 5 for the header and 7 for the PYMK
            // entry.
            builder.withValue("display_type", 0);
            builder.withValue("is_active", feed.getIsActive());
            builder.withValue("width", feed.getWidth());
            builder.withValue("height", feed.getHeight());
            builder.withValue("feed_number",feed.getFeedNumber());
            batchOperations.add(builder.build());
        }
        try {
            getContentResolver().applyBatch("com.evmevik.messenger", batchOperations);
            getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }
    public void clearFeeds() {
        Uri uri = EntryColumns.CONTENT_URI;

        ContentResolver resolver = getContentResolver();
        resolver.delete(uri, null, null);
    }
    /**
     * Reconciles the locally flagged PYMK users with the server list in one batch. Each matching
     * row is updated, each unmatched row is deleted or unflagged, and each server user left over
     * is inserted. Example: server has 5 and 7, local PYMK rows are 5 and 9. Row 5 is updated; row
     * 9 is deleted if it has no block, discover or match flag, otherwise its PYMK flag is set to
     * 0; and 7 is inserted.
     */
    public void syncPymkUsers(List<UserModel> users) {
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

        // Only rows already flagged as PYMK are queried. A server user stored locally without that
        // flag therefore goes through the insert path at the end.
        Cursor cursor = getContentResolver().query(uri,
                null,
                "user_ispymk = 1", //where
                null,
                null);
        //Get the PYMK users from the server in a hash
        UserModel pymkUser;
        HashMap<String, UserModel> usersMap = new HashMap<String, UserModel>();
        for (UserModel user : users) {
            // Keys are the decimal form of each user id, matched against the user_id column read
            // as a string. For example, user 5 is found under "5".
            usersMap.put(Integer.toString(user.getUserId()), user);
        }
        //Loop through existing users (first set's _id's)
        while (cursor.moveToNext()) {

            //Check to see if this local user is an actual PYMK user from the server
            pymkUser = usersMap.get(cursor.getString(cursor.getColumnIndex("user_id")));
            // The provider row id, appended to the content URI to target this single row for an
            // update or delete.
            int user_id = cursor.getInt(cursor.getColumnIndex("_id"));

            if(pymkUser != null){

                //It IS a pymk user.  Update its values
                batchOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(user_id)).build())
                        .withValue("user_firstname", pymkUser.getFirstName())
                        .withValue("user_lastname", pymkUser.getLastName())
                        .withValue("user_fullname",pymkUser.getFullName())
                        .withValue("user_name", pymkUser.getName())
                        .withValue("user_msisdn", pymkUser.getMsisdn())
                        .withValue("user_birthdate", pymkUser.getDateOfBirth())
                        .withValue("user_maritalstatus", pymkUser.getMaritalStatusId())
                        .withValue("user_gender", pymkUser.getGender())
                        .withValue("image", pymkUser.getImage())
                        .withValue("country_code", pymkUser.getCountryCode())
                        .withValue("xmpp_domain", pymkUser.getXmppDomain())
                        .withValue("xmpp_port", pymkUser.getXmppPort())
                        .withValue("user_isliked", pymkUser.getLiked())
                        .withValue("user_islikeyou", pymkUser.getLikedYou())
                        .withValue("user_isblocked", pymkUser.getBlocked())
                        .withValue("user_ispymk", 1)
                        .build());

                //remove user from pmkusers dictionary
                usersMap.remove(Integer.toString(pymkUser.getUserId()));
            }else{
                //the existing user is not on the server's pymk list.
                //We need to determine if they are matched or blocked or discovered
                //If not, then delete them from local db if yes, set ispymk to 0
                int is_blocked = cursor.getInt(cursor.getColumnIndex("user_isblocked"));
                int is_discover = cursor.getInt(cursor.getColumnIndex("user_isdiscover"));
                int is_match = cursor.getInt(cursor.getColumnIndex("user_ismatch"));

                if(is_blocked == 0 && is_discover ==0 && is_match == 0) {
                    //Remove this user.  Not blocked, not discovered, or not matched
                    batchOperations.add(ContentProviderOperation.newDelete(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(user_id)).build()).build());
                }else {
                    //Matched, discoverd, or blocked but PYMK is set to 0 since the server says
                    //Is no longer a pymk
                    batchOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(user_id)).build())
                            .withValue("user_ispymk", 0).build());
                }

            }

        }
        //save the new pymk users.  They are whatever is left in the dictionary
        for (UserModel remainingPymkUser : usersMap.values()) {
            // Every entry still in the map had no flagged local row, so it is inserted with
            // user_ispymk 1.
            batchOperations.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", remainingPymkUser.getUserId())
                    .withValue("user_firstname", remainingPymkUser.getFirstName())
                    .withValue("user_lastname", remainingPymkUser.getLastName())
                    .withValue("user_fullname",remainingPymkUser.getFullName())
                    .withValue("user_name", remainingPymkUser.getName())
                    .withValue("user_msisdn", remainingPymkUser.getMsisdn())
                    .withValue("user_birthdate", remainingPymkUser.getDateOfBirth())
                    .withValue("user_maritalstatus", remainingPymkUser.getMaritalStatusId())
                    .withValue("user_gender", remainingPymkUser.getGender())
                    .withValue("image", remainingPymkUser.getImage())
                    .withValue("country_code", remainingPymkUser.getCountryCode())
                    .withValue("xmpp_domain", remainingPymkUser.getXmppDomain())
                    .withValue("xmpp_port", remainingPymkUser.getXmppPort())
                    .withValue("user_isliked", remainingPymkUser.getLiked())
                    .withValue("user_islikeyou", remainingPymkUser.getLikedYou())
                    .withValue("user_isblocked", remainingPymkUser.getBlocked())
                    .withValue("user_ispymk", 1)
                    .build());
        }

        try {
            // All updates, deletes and inserts are applied as one batch with a single change
            // notification. Failures are printed and swallowed.
            getContentResolver().applyBatch("com.evmevik.messenger", batchOperations);
            getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inserts a single placeholder entry (entry_id and feed_number -1, display and media type 7)
     * when the server sent at least one PYMK user and no such entry exists yet. This keeps
     * repeated first-page loads from duplicating it. The entry holds no user data; syncPymkUsers
     * keeps the users themselves in the user table.
     */
    public void addPymkFeedEntry(List<UserModel> pymkUsers) {

        if (pymkUsers.size() > 0) {
            Uri uri = EntryColumns.CONTENT_URI;

            // the PYMK block is stored as a feed entry with feed number -1
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            Cursor cursor = getContentResolver().query(uri,
                    null,
                    "feed_number = -1", //where
                    null,
                    null);
            // A null cursor is treated the same as finding no existing entry.
            if(cursor == null || (cursor.getCount() == 0)) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EntryColumns.CONTENT_URI);
                builder.withValue("entry_id", -1);
                builder.withValue("idfacebookfeed","PYMK");
                builder.withValue("title","PYMK");
                builder.withValue("channel_name", "Robin");
                builder.withValue("idchannel", 0);
                builder.withValue("url","");
                builder.withValue("date", "1");
                builder.withValue("description", "");
                builder.withValue("channelimage", "");
                builder.withValue("feedimage", "");
                builder.withValue("display_type", 7);
                builder.withValue("media_type", 7);
                builder.withValue("is_active", 0);
                builder.withValue("commentscount", 0);
                builder.withValue("isliked", 0);
                builder.withValue("likescount", 0);
                builder.withValue("idobjecttype", 0);
                builder.withValue("moremedia", 0);
                builder.withValue("morecomments", 0);
                builder.withValue("feed_number", -1);
                builder.withValue("published",0);
                batchOperations.add(builder.build());
                try {
                    getContentResolver().applyBatch("com.evmevik.messenger", batchOperations);
                    getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Asks for contacts permission on Android M and above when it is missing, using request code
     * 1. When the permission is already granted, or the device is below M, ContactSyncTask starts
     * at once on the thread pool.
     */
    void requestContactsPermission() {
        int permissionCheck = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    SnackbarUtils.showLongSnackbar(MainActivity.this, getResources().getString(R.string.permission_contact));
                }
                requestPermissions(new String[] {Manifest.permission.READ_CONTACTS }, 1);
            } else {
                ContactSyncTask task = new ContactSyncTask(MainActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            ContactSyncTask task = new ContactSyncTask(MainActivity.this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
