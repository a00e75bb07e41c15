/*
 * Shows one conversation with the contact given in the launch extras and sends text, locations,
 * voice recordings and media to it as XMPP packets through Messages_service. Each send follows the
 * same steps. It appends a row to items, registers the row's id in messageIndex at itemCounter,
 * stores it with insertChat, updates or inserts the conversation summary, then sends the packet,
 * broadcasting a wake request when sending fails. Status, transfer, playback and typing events
 * arrive as broadcasts whose actions end in contactId. chatReceiver routes them to handlers that
 * find rows through messageIndex, which paging and deletion rebuild.
 */
package com.evmevik.messenger.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.gallery.ImagePickerActivity;
import com.evmevik.messenger.chat.service.IncomingMessageListener;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.chat.stickylistheader.OnHeaderClickListener;
import com.evmevik.messenger.chat.stickylistheader.OnStickyHeaderOffsetChangedListener;
import com.evmevik.messenger.chat.stickylistheader.StickyListHeadersListView;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.chatGallery.GalleryPagerActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.emojikeyboard.EmoticonSelectListener;
import com.evmevik.messenger.emojikeyboard.EmoticonsMap;
import com.evmevik.messenger.emojikeyboard.EmoticonsPagerAdapter;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.imageloader.ImageLoaderManager;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.BlockUserRequest;
import com.evmevik.messenger.model.ChannelOptionRequest;
import com.evmevik.messenger.model.SingleResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.support.ForwardActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.widget.ChatEditText;
import com.evmevik.messenger.widget.SlidingTabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class ChatActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnHeaderClickListener, OnStickyHeaderOffsetChangedListener, EmoticonSelectListener {
    // Ordinal stored in tbl_chat.from_me: keep the order.
    public enum Type { received, sent, info }

    /** A file to send: its path and kind ("image", "audio", "video" or other). */
    public static class FileProperties implements java.io.Serializable {
        /**
         * Built by sendMedia from picked paths and handed as a list to ChatMediaSendTask; being
         * Serializable, such a list can also be put into an Intent or Bundle.
         */
        private final String path;
        private final String type;

        public FileProperties(String path, String type) {
            this.path = path;
            this.type = type;
        }

        public String getPath() { return path; }

        public String getType() { return type; }
    }

    /**
     * Message input; its length decides which of sendButton and audioSendButton is visible and
     * which chat state sendChatState sends.
     */
    ChatEditText chatField;
    ImageButton sendButton;
    ImageButton audioSendButton;
    /**
     * Overlay that slides in from the right edge while recording; updateRecordPanel animates it,
     * and recordingTimeText inside it shows the elapsed time.
     */
    View recordPanel;
    private ShimmerTextView recordingSlideText;
    ImageView insertEmoButton;
    StickyListHeadersListView messageList;
    AppCompatButton loadMoreButton;
    /**
     * Header offered only when the contact is not stored; it is added after onCreate finishes and
     * removed once the contacts editor returns OK with request code 9.
     */
    AppCompatButton addContactButton = null;
    TextView titleView;
    TextView subtitleView;
    /**
     * Subtitle text saved when the first typing broadcast arrives; null means no typing indicator
     * is showing, and the stop-typing broadcast restores the text and sets this back to null.
     */
    CharSequence subtitleBeforeTyping;
    /**
     * Subtitle visibility saved together with subtitleBeforeTyping and restored with it.
     */
    int subtitleVisibilityBeforeTyping;
    SlidingTabLayout emoticonsTabs;
    LinearLayout emoticonsFooter;
    /**
     * Anchor for the emoticon popup and the view whose global layouts are watched to detect the
     * soft keyboard.
     */
    LinearLayout listParent;
    Handler handler;
    /**
     * Animation on the slide hint of the record panel; toggleShimmer either cancels the running
     * one or starts a new one.
     */
    Shimmer shimmer;

    MessengerDatabase messengerDatabase;
    /**
     * Own account, read from the "myProfile" preference in onCreate; its full name goes into every
     * outgoing extension, and sendTextMessage refuses to send without it.
     */
    AccountConfig myProfile = null ;

    /**
     * Non-null while rows are selected; item clicks then toggle selection instead of opening
     * media.
     */
    ActionMode mActionMode;
    MyApiEndpointInterface apiEndpoint;
    ChatBaseAdapter adapter;
    /**
     * Maps a message id (the thumbUrl field of its MessageObject, also used as the packet id) to
     * the row's position in items. Appends put the id at itemCounter; loadMoreMessages and
     * deleteSelected rebuild the whole map because they shift positions.
     */
    public HashMap<String, Integer> messageIndex;

    /**
     * Rows backing the adapter, oldest first: new messages are appended at the end and older pages
     * are inserted at index 0.
     */
    List<ChatRow> items;
    /**
     * Messages handed in from a forward screen, read from the extras in onCreate.
     */
    ArrayList<MessageObject> forwardItems;
    /**
     * Position the next appended row receives in messageIndex; after each rebuild it equals
     * items.size().
     */
    int itemCounter;
    /**
     * Channel label stored with every chat and conversation row; chosen in onCreate from
     * isAndroidChannel.
     */
    String messageChannel;

    /**
     * Paging state read by loadMoreMessages: remainingCount rows are still unloaded, each page
     * holds pageSize rows, loadedPages counts pages loaded so far, and totalCount is the row count
     * the query offset is computed from.
     */
    int remainingCount= 0, pageSize= 20, loadedPages= 0, totalCount= 0;
    private ImageView profileImageView;
    ImageLoaderManager imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Time the last composing state was sent; sendChatState sends another only after five seconds,
     * and sendTextMessage sets this to 0 so the next keystroke sends one at once.
     */
    private long lastTypingTime = 0;

    /**
     * File the camera writes to; launchCamera sets it and onActivityResult request code 2 sends
     * its path.
     */
    Uri mUri = null ;
    /**
     * Builds the place picker intent for the attach-location item; its result returns with request
     * code 15.
     */
    PlacePicker.IntentBuilder placePickerBuilder = new PlacePicker.IntentBuilder();



    /**
     * Number from the "contact-mo" extra; stored in conversation rows and passed with a leading
     * "+" to the contacts editor.
     */
    public String contactMobile;
    /**
     * Stores contactId as the value of the "KEY_LAST_ID_" preference (putPrefString takes the
     * value before the key); onBackPressed and onNewIntent later replace it with a marker string.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AppUtils.putPrefString(getApplicationContext(), contactId, "KEY_LAST_ID_");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reloads the conversation once after onCreate, restarts the message service, registers
     * chatReceiver for this contact, runs MarkReadTask, cancels the notification, empties the
     * listener's pending items and restores the saved draft.
     */
    @SuppressLint("NewApi") @Override
    protected void onResume() {

        super.onResume();

        ApplicationContext.activate();

        // needsReload is set at the end of onCreate, so only the first resume after creation runs
        // the Channel task; clearing it first keeps later resumes from loading again.
        if (needsReload) {
            needsReload = false;
            // executeOnExecutor exists only from API 11; there the thread pool keeps this task
            // from waiting behind other AsyncTasks, which execute otherwise runs one at a time.
            if (Build.VERSION.SDK_INT < 11) {
                new Channel(ChatActivity.this).execute();
            } else {
                new Channel(ChatActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        AppUtils.putPrefString(getApplicationContext(), contactId, "KEY_LAST_ID_");

        // Started on every resume, so Messages_service is running while this screen is in front.
        startService(new Intent(ChatActivity.this, Messages_service.class));

        registerChatReceiver();

        // Runs MarkReadTask for this contact with the same executor choice as the Channel task
        // above.
        if (Build.VERSION.SDK_INT < 11) {
            new MarkReadTask(contactId).execute();
        } else {
            new MarkReadTask(contactId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        ((NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(333369);

        // Empties the static pendingItems list of IncomingMessageListener when the list exists.
        if (IncomingMessageListener.pendingItems!=null){
            IncomingMessageListener.pendingItems.clear();
        }

        // restore input
        String draft = AppUtils.getPrefString(getApplicationContext(), "KEY_DIALOG_TEXT"+contactId);
        // The draft is stored by onBackPressed under "KEY_DIALOG_TEXT" plus contactId; surrounding
        // whitespace is trimmed before it is shown.
        chatField.setText(draft.trim());

        try {
            // The IME settings from onCreate are applied again from a posted runnable, so they run
            // after the current main-thread work; a missing ENTER_IS_SEND preference counts as
            // true.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
                    if (preferences.getBoolean("ENTER_IS_SEND", true)) {
                        chatField.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        chatField.setInputType(InputType.TYPE_CLASS_TEXT);
                        chatField.setImeActionLabel(getResources().getString(R.string.send), EditorInfo.IME_NULL);
                    }
                }
            });
        }catch (Exception ex){

            ex.printStackTrace();
        }
    }


    /**
     * While the emoticon popup is showing, any key only dismisses it: super.onKeyDown is skipped,
     * so the key gets none of the activity's default handling, and false is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (this.emoticonsPopup.isShowing()) {
            this.emoticonsPopup.dismiss();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Marks the application inactive through ApplicationContext; onResume activates it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause()", "onPause") ;
        ApplicationContext.deactivate();
    }

    /**
     * Calls releaseAll on the shared AudioController instance when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioController.sInstance.releaseAll();
        Log.d("onDestroy()", "onDestroy") ;
    }


    /**
     * Builds the filter of every broadcast chatReceiver handles. All actions except
     * ACTION_SNACK_ME_BUSY end in contactId, so only this conversation's events arrive; some names
     * join the id without an underscore, and senders must build exactly the same strings.
     */
    final void registerChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISPLAY_CHAT_" + contactId);
        intentFilter.addAction("DISPLAY_SERVER_DELIVERED_" + contactId);
        intentFilter.addAction("DISPLAY_CHAT_OFF_" + contactId);
        intentFilter.addAction("DISPLAY_DELIVERED_" + contactId);
        intentFilter.addAction("DISPLAY_READ_" + contactId);
        intentFilter.addAction("DISPLAY_NEVER_SENT_" + contactId);
        intentFilter.addAction("ACTION_RECORD_PROGRESS_" + contactId);
        intentFilter.addAction("ACTION_RECORD_SEND_DISPLAY_" + contactId);
        intentFilter.addAction("ACTION_RECORD_RECEIVED_DISPLAY_" + contactId);
        intentFilter.addAction("ACTION_RECORD_UPDATE_SEEK_BAR_" + contactId);
        intentFilter.addAction("ACTION_RECORD_RESET_" + contactId);
        intentFilter.addAction("ACTION_NOTIFY_CHAT_ADAPTER_" + contactId);
        intentFilter.addAction("ACTION_FILE_UPDATE_PROGRESSBAR_" + contactId);
        intentFilter.addAction("ACTION_FILE_UPLOAD_FINISHED_" + contactId);
        intentFilter.addAction("ACTION_FILE_UPLOAD_FAILED_" + contactId);
        intentFilter.addAction("ACTION_FILE_DOWNLOAD_FINISHED_" + contactId);
        intentFilter.addAction("ACTION_FILE_DOWNLOAD_FAILED_" + contactId);
        intentFilter.addAction("DISPLAY_FILE_" + contactId);
        intentFilter.addAction("ACTION_LOCATION_RECEIVED_" + contactId);
        intentFilter.addAction("ACTION_SHOW_ACTION_DIALOG_" + contactId);
        intentFilter.addAction("ACTION_SHOW_USER_TYPING_" + contactId);
        intentFilter.addAction("ACTION_SHOW_USER_STOP_TYPING_" + contactId);
        intentFilter.addAction("ACTION_UPDATE_CONTACT_ID" + contactId);
        intentFilter.addAction("ACTION_SNACK_ME_BUSY");
        intentFilter.addAction("ACTION_PRESENCE_AVAILABLE" + contactId);
        intentFilter.addAction("ACTION_PRESENCE_UNAVAILABLE" + contactId);

        try {
            // Registering with ApplicationContext.BROADCAST_PERMISSION accepts only senders
            // holding that permission; any exception during registration is ignored.
            registerReceiver(chatReceiver, intentFilter, ApplicationContext.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the contact from the extras, wires views and listeners, restores or fetches the
     * contact's profile, sends shared media, wakes the XMPP connection when it is not ready, and
     * asks for storage and microphone permissions. Message rows are not loaded here but by the
     * Channel task that onResume starts.
     */
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_chat);

        // Clears the static chatActive flag for this new screen.
        setChatActive(false);

        apiEndpoint = ApiHelper.createApiEndpoint();
        handler = new Handler();
        // Animation played on the microphone button when it is pressed.
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

        mToolbar = (Toolbar) findViewById(R.id.tool_bar_chat);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionback);

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);

        messengerDatabase = MessengerDatabase.getInstance();
        imageLoader = new ImageLoaderManager(getApplicationContext());
        // Avatar options: the contact placeholder covers loading, an empty URI and failure; a
        // corner radius of 300 px draws usual avatar sizes as circles; images are cached in memory
        // and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact)
                .showImageForEmptyUri(R.drawable.avatar_contact)
                .showImageOnFail(R.drawable.avatar_contact)
                .displayer(new RoundedBitmapDisplayer(300))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();


        // items, messageIndex and itemCounter start empty together, keeping the rule that
        // itemCounter is the position of the next appended row.
        items = new ArrayList<>();
        messageIndex = new HashMap<>();
        itemCounter = 0;
        final Bundle extras = getIntent().getExtras();
        // BUNDLE_CONTACT_ID must be present; lowercasing it makes broadcast action names,
        // preference keys and database lookups all use the same form.
        contactId = extras.getString("BUNDLE_CONTACT_ID").toLowerCase();
        contactName = extras.getString("BUNDLE_CONTACT_NAME");
        xmppServer = extras.getString("xmpp-server");
        contactMobile = extras.getString("contact-mo");
        isGroup = extras.getBoolean("isGroup", false);
        // The thumbnail URL defaults to "0" and an empty one is replaced by "0", so later code
        // does not receive an empty URL from the extras.
        contactThumbUrl = extras.getString("BUNDLE_CONTACT_THUMB_URL", "0");

        if (contactThumbUrl.equals("")) {
            contactThumbUrl = "0";
        }
        MessengerDatabase.getInstance();
        // A locally stored user supplies name and image; otherwise searchUser asks the server and
        // fills user when the answer arrives.
        user = MessengerDatabase.getUserById(contactId);
        if (user == null) {
            searchUser(contactId);
        } else {
            if(user.getName()!=null){
                // A user name of two or more characters is preferred over the full name.
                contactName = (user.getName().length() >= 2) ? user.getName() : user.getFullName();
            } else {
                contactName =  user.getFullName();
            }

            contactThumbUrl = user.getImage();
        }

        // myProfile is null on a new instance, so the own account is read from preferences here.
        if (myProfile == null ){
            myProfile = (AccountConfig)AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(), AccountConfig.class);
        }

        fromNotification = extras.getString("BUNDLE_FROM_NOTIFICATION");

        // Forwarded messages come with their own thumbnail URL, which replaces the one chosen
        // above.
        if (extras.getParcelableArrayList(ForwardActivity.EXTRA_FORWARDS_ITEMS) != null) {
            forwardItems = extras.getParcelableArrayList("BUNDLE_FORWARDS_ITEMS");
            contactThumbUrl = extras.getString("BUNDLE_CONTACT_THUMB_URL");
        }

        // Decides whether the add-to-contacts header is offered and how presence broadcasts change
        // the subtitle.
        isContactStored = messengerDatabase.isContactVisible(contactId);

        // The background step does nothing; onPostExecute runs on the main thread after onCreate
        // returns, by which time messageList and addContactButton, assigned further down, exist.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // offer to save an unknown sender
                if (!isContactStored) {
                    messageList.addHeaderView(addContactButton);
                }
            }
        }.execute(new Void[0]);

        titleView.setText(contactName);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        messageList = (StickyListHeadersListView) findViewById(R.id.list);

        // isAndroidChannel is private, starts true, and nothing in this class changes it, so this
        // sets "AndroiD".
        if (isAndroidChannel) {
            messageChannel = "AndroiD";
        } else {
            messageChannel = "SMS";
        }

        adapter = new ChatBaseAdapter(ChatActivity.this, items);
        messageList.setOnItemClickListener(this);
        // List positions count header views, so the header count is subtracted to get the index in
        // items: with the load-more and add-contact headers, position 5 becomes items index 3.
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                if (messageList.getHeaderViewsCount() > 0) {
                    position -= messageList.getHeaderViewsCount();
                }

                toggleSelection(position);

                // Returning true consumes the long click, so no item click follows it.
                return true;
            }
        });

        loadMoreButton = (AppCompatButton)getLayoutInflater().inflate(R.layout.load_more_button, null);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMoreMessages();
            }
        });

        addContactButton = (AppCompatButton)getLayoutInflater().inflate(R.layout.add_to_contacts_button, null);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToContacts() ;
            }
        });


        // On older Android versions ListView accepts header views only before setAdapter, so the
        // header is added first.
        messageList.addHeaderView(loadMoreButton);
        messageList.setOnHeaderClickListener(this);
        messageList.setOnStickyHeaderOffsetChangedListener(this);
        messageList.setDrawingListUnderStickyHeader(true);
        messageList.setAreHeadersSticky(true);
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(this);
        messageList.setSelection(adapter.getCount() - 1);

        sendButton = (ImageButton) findViewById(R.id.Frag_sendChat);
        // A contact whose blocked flag is 1 gets the unblock dialog instead; an empty field sends
        // nothing.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null && user.getBlocked().intValue() == 1) {
                    showUnblockDialog();
                } else if (chatField.length() > 0) {
                    sendTextMessage(chatField.getText().toString());
                }
            }
        });

        audioSendButton = (ImageButton) findViewById(R.id.chat_audio_send_button);
        recordPanel = findViewById(R.id.record_panel);
        recordingTimeText = (TextView) findViewById(R.id.recording_time_text);
        recordingSlideText = (ShimmerTextView) findViewById(R.id.recording_slide_text);

        // Press-and-hold recording: ACTION_DOWN starts the recorder and shows the panel, ACTION_UP
        // stops it and sends the clip; returning true consumes every touch, so no click fires.
        audioSendButton.setOnTouchListener(new View.OnTouchListener() {
            // Elapsed-realtime stamp of the press, used to measure the clip length on release.
            long startAudioBlock = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int keyid= event.getAction();
                switch (keyid) {
                    case  MotionEvent.ACTION_DOWN:
                        audioSendButton.setImageResource(R.drawable.ic_mic_white_36dp);
                        audioSendButton.startAnimation(zoomOut);
                        // The recording flag keeps a second ACTION_DOWN from starting another
                        // recording; it is set only after startRecording returns without throwing.
                        if (!recording) {
                            try
                            {

                                startAudioBlock = SystemClock.elapsedRealtime();
                                MediaHelper.startRecording();
                                recording = true;
                                updateRecordPanel();
                            } catch (Exception e) {
                                Log.e("RecordByHolder", "Exception occcured (start)");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a running recording is stopped; a release after a failed start does
                        // nothing.
                        if (recording) {
                            try
                            {
                                audioSendButton.setImageResource(R.drawable.ic_mic_none_white_36dp);
                                MediaHelper.stopRecording();
                                long elapsedTime = SystemClock.elapsedRealtime() - startAudioBlock;
                                recording = false;
                                // The panel is hidden 100 ms later; by then recording is false,
                                // which updateRecordPanel reads to slide the panel out.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateRecordPanel();
                                    }
                                }, 100);
                                // createRecording builds the MessageObject for the file just
                                // recorded; its duration is filled here from the press time.
                                MessageObject messageObject = MediaHelper.createRecording();

                                // Duration is whole seconds, truncated: 2999 ms gives 2 and the
                                // clip is dropped, 3000 ms gives 3 and it is sent, so clips
                                // shorter than three seconds are discarded.
                                messageObject.setDuration((int) (elapsedTime / 1000.0f));
                                if(messageObject.getDuration()>2) {
                                    sendRecording(messageObject);
                                }

                            } catch (Exception e) {
                            }
                        }
                        break;
                }
                return true;
            }
        });



        listParent = (LinearLayout) this.findViewById(R.id.list_parent);
        emoticonsFooter = (LinearLayout) this.findViewById(R.id.footer_for_emoticons);
        emoticonsView = this.getLayoutInflater().inflate(R.layout.emoticons_popup, null);
        // Starting height of the emoticon panel until observeLayoutChanges measures the real
        // keyboard.
        keyboardHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
        insertEmoButton = (ImageView) this.findViewById(R.id.Frag_insertEmo);
        // With the popup hidden, emoticons open as a popup at the bottom when the keyboard is
        // down, or as a footer spacer of keyboard height when it is up; with the popup showing,
        // the footer is hidden.
        insertEmoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emoticonsPopup.isShowing()) {
                    if (!keyboardShown) {
                        emoticonsPopup.setHeight(keyboardHeight); // reset the height changed while the keyboard was closed
                        emoticonsPopup.showAtLocation(listParent, Gravity.BOTTOM, 0, 0);
                    } else {
                        emoticonsFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
                        emoticonsFooter.setVisibility(View.VISIBLE);
                    }
                } else {
                    emoticonsFooter.setVisibility(View.GONE);
                }
            }
        });

        // setupEmoticons needs emoticonsView and keyboardHeight set above, because the popup is
        // created with that height.
        setupEmoticons();
        observeLayoutChanges(listParent);

        chatField = (ChatEditText) findViewById(R.id.Frag_ChatField);

        // Tapping the field while the popup shows requests a layout on Lollipop and later;
        // otherwise the emoticon footer is hidden.
        chatField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emoticonsPopup.isShowing()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        chatField.requestLayout();
                    }
                } else {
                    emoticonsFooter.setVisibility(View.GONE);
                }
            }
        });


        // Gaining focus with the popup open shows the keyboard icon and the footer; losing focus
        // with it closed hides the footer.
        chatField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (emoticonsPopup.isShowing()) {
                        insertEmoButton.setImageResource(R.drawable.ic_action_keyboard);
                        emoticonsFooter.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!emoticonsPopup.isShowing()) {
                        emoticonsFooter.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Needs chatField, sendButton and audioSendButton, all assigned above.
        updateSendButton();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // ENTER_IS_SEND defaults to true; the IME action then becomes Send and the field takes
        // single-line text.
        if (preferences.getBoolean("ENTER_IS_SEND", true)) {
            chatField.setImeOptions(EditorInfo.IME_ACTION_SEND);
            chatField.setInputType(InputType.TYPE_CLASS_TEXT);
            chatField.setImeActionLabel(getResources().getString(R.string.send), EditorInfo.IME_NULL);
            chatField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // the send button's rules: a blocked contact gets the unblock dialog
                        sendButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
        }

        // onTextChanged runs before afterTextChanged, so a pending paused runnable is removed
        // before sendChatState posts a new one, leaving only the latest one scheduled.
        chatField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    typingHandler.removeCallbacks(typingRunnable);
                }
                updateSendButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendChatState();
            }
        });

        AppUtils.putPrefString(getApplicationContext(), contactId, "KEY_LAST_ID_");
        // Makes the first onResume run the Channel task.
        needsReload = true;


        // Items shared from ForwardActivity go straight to ChatMediaSendTask, with the same
        // executor choice as in onResume.
        if (extras.getParcelableArrayList(ForwardActivity.EXTRA_SHARE_ITEM) != null) {
            ArrayList mediaFiles  = (ArrayList) extras.getSerializable(ForwardActivity.EXTRA_SHARE_ITEM);
            if (Build.VERSION.SDK_INT < 11) {
                new ChatMediaSendTask(this, mediaFiles).execute();
            } else {
                new ChatMediaSendTask(this, mediaFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // check if Conection is established
        if (Messages_service.connection != null) {
            // A wake broadcast is sent when a connection exists but is not authenticated, or when
            // none exists, in both cases only if no connect is already pending.
            if (!Messages_service.connection.isAuthenticated() && !Messages_service.connectPending) {

                Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                sendBroadcast(i);
            }
        } else {
            if (!Messages_service.connectPending) {
                sendBroadcast(new Intent(Messages_service.ACTION_LAUNCH_WAKE));

            }
        }


        // From Android M, storage and microphone are requested together with request code 1;
        // onRequestPermissionsResult then creates the app folders or closes the chat. With storage
        // already granted, or before M, the folders are created at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                // When the user declined before, a snackbar pointing to the settings is shown as
                // well.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SnackbarUtils.showSnackbarGoSettings(this, getResources().getString(R.string.permission_storage)) ;
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, 1);

            } else {
                AppUtils.createAppDirectories();
            }
        } else {
            AppUtils.createAppDirectories();
        }
    }

    /**
     * Resends a list of messages, each through the sender for its type, inside one database
     * transaction so their rows commit together; a SQLException skips setTransactionSuccessful, so
     * endTransaction rolls the inserted rows back.
     */
    void insertMessages(ArrayList<MessageObject> mMessageObjects) {
        // ALWAYS_SCROLL keeps the list at the bottom while the new rows are added.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        try {
            messengerDatabase.beginTransaction();
            for (int i = 0; i < mMessageObjects.size() ; i++) {
                Log.i(i+" messageType" , "" + mMessageObjects.get(i).messageType) ;
                Log.i(i+" Path" , mMessageObjects.get(i).path);
                Log.i(i+" Message" , mMessageObjects.get(i).message);

                // Type codes are compared with MessageType ordinals, so the enum order must match
                // the stored values.
                if (mMessageObjects.get(i).messageType == MessageObject.MessageType.TEXT.ordinal()) {
                    sendTextMessage(mMessageObjects.get(i).message);
                } else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.IMAGE.ordinal()) {
                    sendFileMessage(mMessageObjects.get(i), mMessageObjects.get(i).messageType, "image");
                } else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.AUDIO.ordinal()) {
                    sendFileMessage(mMessageObjects.get(i), mMessageObjects.get(i).messageType, "audio");
                } else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.RECORDER.ordinal()) {
                    sendFileMessage(mMessageObjects.get(i), mMessageObjects.get(i).messageType, "recorder");
                } else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.VIDEO.ordinal()) {
                    sendFileMessage(mMessageObjects.get(i), mMessageObjects.get(i).messageType, "video");
                } else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.LOCATION.ordinal()) {
                    // Location text has the form longitude%%latitude%%name with an optional
                    // %%address; fewer than three parts skips the message, and a missing address
                    // becomes empty.
                    String[] loc = mMessageObjects.get(i).getMessage().trim().split("%%");
                    if (loc.length > 2) {
                        sendLocation(loc[0], loc[1], loc[2], loc.length > 3 ? loc[3] : "");
                    }
                }else if (mMessageObjects.get(i).messageType == MessageObject.MessageType.FILE.ordinal()) {
                }

            }
            messengerDatabase.setTransactionSuccessful();
        } catch (SQLException e) {

        } finally {
            messengerDatabase.endTransaction();
        }
        // sendFileMessage does not notify the adapter, so this one notification covers every row
        // added.
        adapter.notifyDataSetChanged();

    }


    /**
     * Sends a copy of an existing file message: a new id and timestamp are made, a row of the
     * matching kind is appended, and the file packet with an embedded thumbnail is built, stored
     * with insertChat and sent.
     */
    void sendFileMessage(MessageObject message, int messageType, String type){

        // The id is the absolute value of the current millisecond time truncated to int, as
        // decimal text; it is the row key in messageIndex, the stored message id, the packet id
        // and the thumbnail file name.
        String pckConID = "" + Math.abs((int) System.currentTimeMillis());
        long TimeStamp = System.currentTimeMillis();
        String path = message.getPath();
        // Recordings start PAUSED, ready to play; other files start COMPLETED because the file is
        // already local.
        int state = ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal();
        if (type.equals("recorder")) {
            state = ChatBaseAdapter.FileStatus.FILE_PAUSED.ordinal();
        }
        File file = new File(path);

        // The new MessageObject takes the id as its thumbUrl and NOT_SENT as its message state;
        // the file length is cast to int.
        MessageObject messageObject = new MessageObject(contactId+"@"+xmppServer, contactName,type, path,
                AppUtils.formatTimestamp(Long.valueOf(System.currentTimeMillis())), message.link, pckConID, state, MessageObject.MessageState.NOT_SENT.ordinal(),
                message.progress, (int) file.length(), message.duration, message.rate,message.flags,messageType,message.getCaption());
        // fThumb stays "0" for kinds without a thumbnail. For images and videos the source
        // message's stored bitmap is compressed to JPEG at quality 90, Base64-encoded into the
        // packet, and saved again under the new id so the new row can find it.
        String fThumb ="0";
        if (type.equals("image") || type.equals("video")) {
            Bitmap bm = ImageLoader.readBitmapFromStorage(ApplicationContext.getContext(), message.thumbUrl);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] byteArray = bos.toByteArray();
            fThumb = Base64.encodeToString(byteArray, Base64.DEFAULT);
            ImageLoader.saveBitmapToStorage(getApplicationContext(), bm, pckConID);
        }

        // The row class, the chat_type string stored with the row, and the conversation preview
        // text all depend on the kind.
        String chatType = "";
        String message_text;
        if ("image".equals(type)) {
            items.add(new ChatImageRow(messageObject));
            chatType = ChatBaseAdapter.RowType.RIGHT_CHAT_IMAGE.toString();
            message_text = getString(R.string.image_sent);
        } else if ("audio".equals(type)) {
            items.add(new RightAudioRow(messageObject));
            chatType = ChatBaseAdapter.RowType.RIGHT_CHAT_AUDIO.toString();
            message_text = getString(R.string.audio_sent);
        } else if ("video".equals(type)) {
            items.add(new SentVideoRow(messageObject));
            chatType = ChatBaseAdapter.RowType.RIGHT_CHAT_VIDEO.toString();
            message_text = getString(R.string.video_sent);
        } else if ("recorder".equals(type)) {
            // Recording rows also carry the own profile image, or "0" when there is none.
            items.add(new RecordingRow(messageObject, myProfile.getImage()!=null ? myProfile.getImage().toString():"0"));
            chatType = ChatBaseAdapter.RowType.RIGHT_CHAT_RECORD.toString();
            message_text = getString(R.string.recording_sent);
        } else {
            message_text = "";
        }



        messageIndex.put(pckConID, itemCounter);
        itemCounter++;


        String ft_file_name = file.getName();
        String ft_file_size = String.valueOf(file.length());


        // The packet id equals the new message id, so later status broadcasts can be matched
        // through messageIndex.
        Message m = new Message(messageObject.userId, Message.Type.chat);
        m.setBody("file");
        m.setPacketID(messageObject.thumbUrl);
        MessageExtension ext = new MessageExtension(MessageExtension.namespaceFIle);
        ext.setProfileName(myProfile.getFullName());
        ext.setFile_type(type);
        File file1 = new File(messageObject.getPath());

        // Recordings are announced as the id plus ".mp3"; other files keep their own name.
        if (type.equals("recorder")) {
            ext.setFile_name((messageObject.thumbUrl + ".mp3"));
        } else {
            ext.setFile_name(file1.getName());
        }
        ext.setFile_size("" + file1.length());
        ext.setFile_link(messageObject.getLink());
        ext.setFile_duration(("" + messageObject.getDuration()));
        ext.setFile_thumb(fThumb);
        m.addExtension(ext);




        // Stored as sent with state NOT_SENT, together with the packet's XML and the timestamp in
        // both date columns.
        messengerDatabase.insertChat(contactId, contactName, messageChannel, pckConID, Type.sent.ordinal(), chatType, type, MessageObject.MessageState.NOT_SENT.ordinal(), ft_file_name, ft_file_size, message.link, path, ("" + message.duration), state, "0.0","0.0",m.toXML(),TimeStamp + "" ,TimeStamp + "");



        // Column 0 of the conversation row is its id; an existing row keeps its value in column
        // 13, while a new row gets "0".
        Cursor cur = messengerDatabase.queryConversationRow(contactId);
        try {
            if (cur.moveToNext()) {
                long rowId = cur.getLong(0);
                messengerDatabase.updateConversation(rowId, contactId, contactName, messageChannel,contactThumbUrl, xmppServer,
                        message_text, TimeStamp + "", "0", "chat_contact", contactMobile, contactInfo,"",cur.getString( 13));
            } else {
                messengerDatabase.insertConversation(contactId, contactName, messageChannel,contactThumbUrl, xmppServer, message_text, TimeStamp + "", "0", "chat_contact",contactMobile, contactInfo,"","0");
            }
        } finally {
            if (cur != null) {

                cur.close();
            }
        }

        // A timeout or XMPP error leaves the message stored as NOT_SENT and, unless
        // Messages_service has reconnecting locked, broadcasts ACTION_LAUNCH_WAKE to bring the
        // connection back.
        try {
            Messages_service.sendMessage(m);

        } catch (SocketTimeoutException e) {
            if (!Messages_service.reconnectLocked) {
                Log.e("forwardFilechat", "MY_ACTION_LAUNCH");
                Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                sendBroadcast(i);
            }
        } catch (XMPPException e) {
            if (!Messages_service.reconnectLocked) {
                Log.e("forwardFilechat", "MY_ACTION_LAUNCH");
                Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                sendBroadcast(i);
            }
        }
    }



    /**
     * A new intent closes this chat instead of reusing it. Registering chatReceiver with an empty
     * filter first guarantees it is registered, so unregisterReceiver, which throws for an
     * unregistered receiver, cannot fail; the marker string then replaces contactId in
     * "KEY_LAST_ID_".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent", " FEITET ");
        IntentFilter intentFilter = new IntentFilter();
        registerReceiver(chatReceiver, intentFilter, ApplicationContext.BROADCAST_PERMISSION, null);
        unregisterReceiver(chatReceiver);

        AppUtils.putPrefString(getApplicationContext(), "onNewIntent", "KEY_LAST_ID_");
        finish();
    }



    // loads the previous page of messages above the current ones
    final void loadMoreMessages() {
        // Transcript mode is disabled so that inserting rows above does not scroll the list to the
        // bottom.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        loadedPages++;
        Log.e("LoadMoreMessage", loadedPages+"");
        Cursor c;
        int index;
        if(remainingCount>pageSize) {
            // SQLite reads LIMIT a, b as offset a and count b, so this takes pageSize rows
            // starting at totalCount minus loadedPages times pageSize: with totalCount 65,
            // pageSize 20 and loadedPages 2 that is rows 25 to 44 in date order.
            c = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid=? ORDER BY date_time LIMIT (" + totalCount + "-("+loadedPages+"*"+pageSize+"))," + pageSize, new String[]{contactId});
            remainingCount-=pageSize;
            // index is the number of rows added plus one, the list position the view jumps to once
            // they are shown.
            index = pageSize + 1;
        } else {
            // Last page: with totalCount 65, loadedPages 4 and remainingCount 5 the offset is -15,
            // which SQLite treats as 0, so rows 0 to 4 are read and the load-more header is
            // removed.
            index = (remainingCount)+1;
            c = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid=? ORDER BY date_time LIMIT (" + totalCount + "-("+loadedPages+"*"+pageSize+"))," + remainingCount, new String[]{contactId});
            remainingCount = 0;
            if (messageList.getHeaderViewsCount()>0) {
                messageList.removeHeaderView(loadMoreButton);
            }
        }



        // The cursor is walked from its last, newest row backwards and each row is inserted at
        // index 0, so items stay oldest first. from_me picks the side and chat_type the row class;
        // a chat_type without a branch adds nothing. The loop ends when moveToPrevious fails or
        // after pageSize plus one rows.
        if (c.getCount() > 0) {
            c.moveToLast();

            int limit = 0;
            while (limit <= pageSize) {
                limit++;
                // from_me holds a Type ordinal: received, sent or info.
                if (c.getInt(c.getColumnIndex("from_me")) == Type.received.ordinal()) {
                    if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_TEXT.toString())) {
                        items.add(0,new ChatLeftTextRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_IMAGE.toString())) {
                        items.add(0,new ChatLeftImageRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_RECORD.toString())) {
                        items.add(0,new LeftRecordingItem(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_FILE.toString())) {
                        items.add(0,new LeftLocationItem(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_AUDIO.toString())) {
                        items.add(0,new ChatLeftAudioRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_LOCATION.toString())) {
                        items.add(0,new LeftLocationItem(messengerDatabase.messageFromCursor(c, xmppServer)));
                    }else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.LEFT_CHAT_VIDEO.toString())) {
                        items.add(0,new LeftVideoItem(messengerDatabase.messageFromCursor(c, xmppServer)));
                    }

                } else if (c.getInt(c.getColumnIndex("from_me")) == Type.sent.ordinal()) {
                    if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_TEXT.toString())) {
                        items.add(0,new RightTextRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_IMAGE.toString())) {
                        items.add(0,new ChatImageRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_RECORD.toString())) {
                        items.add(0,new RecordingRow(messengerDatabase.messageFromCursor(c, xmppServer), myProfile.getImage()!=null ? myProfile.getImage().toString():"0"));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_FILE.toString())) {
                        items.add(0,new LocationRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_AUDIO.toString())) {
                        items.add(0,new RightAudioRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    } else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_LOCATION.toString())) {
                        items.add(0,new LocationRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    }else if (c.getString(c.getColumnIndex("chat_type")).equals(ChatBaseAdapter.RowType.RIGHT_CHAT_VIDEO.toString())) {
                        items.add(0,new SentVideoRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                    }

                } else if (c.getInt(c.getColumnIndex("from_me")) == Type.info.ordinal()) {
                    items.add(0,new ChatInfoRow(messengerDatabase.messageFromCursor(c, xmppServer)));
                }
                if (!c.moveToPrevious()) {
                    break;
                }

            }
            // Transcript mode stays disabled around the notify, so the list remains where
            // setSelection puts it.
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            adapter.notifyDataSetChanged();
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageList.setSelection(index);

            // Every earlier row moved down by the number inserted, so messageIndex is rebuilt from
            // items and itemCounter ends at items.size(): with 3 rows added, the id that was at 0
            // now maps to 3.
            messageIndex.clear();
            messageIndex = null;
            itemCounter = 0;

            messageIndex = new HashMap<>();
            for (int x = 0 ; x < items.size(); x++) {
                messageIndex.put(items.get(x).getMessageObject().thumbUrl, x);
                itemCounter++;
            }



        }
    }




    /**
     * Header views are subtracted as in the long-click handler. In action mode a click toggles
     * selection; otherwise a completed image, audio or recording opens the gallery pager, a
     * completed video opens a viewer for its file, and a location opens a map.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (messageList.getHeaderViewsCount() > 0) {
            position -= messageList.getHeaderViewsCount();
        }

        if (mActionMode == null) {

            if (messageIndex != null) {
                if (items.get(position).getMessageObject().getMessageType() == MessageObject.MessageType.AUDIO.ordinal() || items.get(position).getMessageObject().getMessageType() == MessageObject.MessageType.IMAGE.ordinal() || items.get(position).getMessageObject().getMessageType() == MessageObject.MessageType.RECORDER.ordinal()) {
                    if (items.get(position).getMessageObject().getState() == ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal()) {
                        // getChatDetails returns the row's contact name, path, id, type, date and
                        // contact id at indexes 0 to 5, the order the bundle keys below read them.
                        String[] details = messengerDatabase.getChatDetails(items.get(position).getMessageObject().getThumbUrl());
                        Intent intent = new Intent(this, GalleryPagerActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("POSITION", 0);
                        mBundle.putString("CONTACTNAME", details[0]);
                        mBundle.putString("PATH", details[1]);
                        mBundle.putString("ID", details[2]);
                        mBundle.putString("TYPE", details[3]);
                        mBundle.putString("DATE", details[4]);
                        mBundle.putString("CONTACTID", details[5]);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                } else if (items.get(position).getMessageObject().getMessageType() == MessageObject.MessageType.VIDEO.ordinal() ) {
                    if (items.get(position).getMessageObject().getState() == ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal()) {
                        Intent intent = new Intent();
                        intent.setFlags(524288);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        File file = new File(items.get(position).getMessageObject().path);
                        intent.setDataAndType(Uri.fromFile(file), "video/*");
                        startActivity(intent);
                    }
                }else if (items.get(position).getMessageObject().getMessageType() == MessageObject.MessageType.LOCATION.ordinal()) {
                    // Stored text is longitude%%latitude%%...; the geo URI takes latitude first,
                    // so "13.4%%52.5%%Cafe" gives geo:52.5,13.4?q=52.5,13.4?z=15.
                    String[] loc = items.get(position).getMessageObject().getMessage().trim().split("%%");

                    String strUri = "geo:"+loc[1]+","+loc[0]+"?q="+loc[1]+","+loc[0]+"?z=15";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri.trim()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        } else {
            toggleSelection(position);
        }
    }


    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    /**
     * Fades the sticky header by its offset: alpha is 1 minus offset over the header's measured
     * height, so an offset of 20 on a 40 px header gives 0.5; setAlpha exists only from API 11.
     */
    @TargetApi(11)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

        if (stickyHeaderFade && Build.VERSION.SDK_INT >= 11) {
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }



    //the action performed upon a chatRow item selection
    final void toggleSelection(int position) {
        adapter.toggleSelectionIfChatRow(position, items.get(position).getMessageObject().thumbUrl);


        boolean hasCheckedItems = (adapter.getSelectedCount() > 0);

        // CASE 1
        if (hasCheckedItems && mActionMode == null) {

            mActionMode = startSupportActionMode(new MessageActionCallback(this));
            // On the first selection, rows counted by getSelectedOtherCount get a share action,
            // while a selected location removes item 1.
            if (adapter.getSelectedOtherCount() > 0) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) == null) {
                    mActionMode.getMenu().add(Menu.NONE, 1, 1, getResources().getString(R.string.share)).setIcon(R.drawable.ic_ab_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else if (adapter.getSelectedLocationCount() > 0) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
            }
            // CASE 2
        } else if (hasCheckedItems
                && mActionMode != null) {
            // Later selections: any mix of two kinds, or locations alone, removes item 1; text
            // alone gets copy; the remaining case gets share.
            if ((adapter.getSelectedOtherCount() > 0) && (adapter.getSelectedTextCount() > 0)) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
            } else if ((adapter.getSelectedLocationCount() > 0) && (adapter.getSelectedTextCount() > 0)) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
            } else if (adapter.getSelectedLocationCount() > 0 && adapter.getSelectedOtherCount() > 0 ) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
            } else if (adapter.getSelectedTextCount() > 0) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) == null) {
                    mActionMode.getMenu().add(Menu.NONE, 1, 1, getResources().getString(R.string.copy)).setIcon(R.drawable.ic_ab_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else if (adapter.getSelectedLocationCount() > 0) {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
            } else {
                if (mActionMode.getMenu().findItem(1) != null) {
                    mActionMode.getMenu().removeItem(1);
                }
                if (mActionMode.getMenu().findItem(1) == null) {
                    mActionMode.getMenu().add(Menu.NONE, 1, 1, getResources().getString(R.string.share)).setIcon(R.drawable.ic_ab_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }
        // The title shows the number of selected rows followed by the selected label.
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " "+getString(R.string.selected));
        }
    }

    /**
     * The call item follows the account's VoIP setting; the toolbar profile image shows
     * contactThumbUrl, and tapping it searches the server again while the contact is still
     * unknown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.chat_menu_profile_photo);
        MenuItem callItem = menu.findItem(R.id.chat_menu_call);

        if (myProfile != null) {
            if (!myProfile.isEnableVoip()) {
                callItem.setVisible(false);
            }else {
                callItem.setVisible(true);
            }
        }

        if (menuItem != null){
            profileImageView = (ImageView) menuItem.getActionView().findViewById(R.id.chat_menu_profile_image);
            imageLoader.getImageLoader().displayImage(contactThumbUrl, profileImageView, displayOptions);
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user == null) {
                        searchUser(contactId);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {



        return super.onMenuOpened(featureId, menu);
    }
    /**
     * Asks the camera app to write a JPEG named IMG_ plus the current millisecond time into the
     * app's images folder on external storage; mUri keeps that target for request code 2, and a
     * missing camera app is only logged.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),MediaFolderNames.appName+"/"+MediaFolderNames.imagesFolder+"/IMG_"+ String.valueOf( Math.abs(System.currentTimeMillis())) +".jpg" ));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

        try {
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }



    /**
     * super.onBackPressed runs first; then the keyboard is hidden, the draft is saved,
     * chatReceiver is unregistered with the same register-then-unregister step as onNewIntent, the
     * marker replaces contactId in "KEY_LAST_ID_", and the screen finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (keyboardShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatField.getWindowToken(), 0);
        }

        // Saved under the key onResume reads, so the typed text comes back next time this chat
        // opens.
        AppUtils.putPrefString(getApplicationContext(), chatField.getText().toString(), "KEY_DIALOG_TEXT"+contactId);
        try {
            IntentFilter intentFilter = new IntentFilter();
            registerReceiver(chatReceiver, intentFilter, ApplicationContext.BROADCAST_PERMISSION, null);
            unregisterReceiver(chatReceiver);
            AppUtils.putPrefString(getApplicationContext(), "onBackPressed", "KEY_LAST_ID_");
            finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    /**
     * Attachment items start pickers whose results return to onActivityResult: 1 gallery, 2
     * camera, 3 video, 4 audio, 15 place picker, and 6 the app's own location list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();

        switch (idItem) {

            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.chat_menu_call:
                // A blocked contact gets the unblock dialog instead of a call.
                if ((user != null) && (user.getBlocked().intValue() == 1)){
                    showUnblockDialog();
                    break;
                }
                // The call itself is requested by a "make_call" broadcast carrying contactId as
                // callphoneNumber.
                Intent o2Intent = new Intent("make_call");
                Bundle b = new Bundle();
                b.putString("callphoneNumber", contactId);
                o2Intent.putExtras(b);
                sendBroadcast(o2Intent);
                break;
            case  R.id.attach_photo:
                launchCamera();
                return true ;
            case R.id.attach_gallery:
                pickGallery();
                return true ;
            case R.id.attach_audio:
                pickAudio();
                return true ;
            case R.id.attach_video:
                pickVideo();
                return true ;
            case R.id.attach_document:
                return true ;
            case R.id.attach_location:
                // Errors about Google Play services being missing or needing repair are shown as a
                // toast.
                try {
                    Intent picker = placePickerBuilder.build(this);
                    if (picker.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(picker, 15);
                    } else {
                        // no maps host on the device: the app's own list of places nearby
                        startActivityForResult(new Intent(this, ShareLocationActivity.class), 6);
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                } catch (GooglePlayServicesRepairableException e) {
                    Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
                return true ;
            default:
                break;
        }
        return false;
    }




    /**
     * Dispatches this conversation's broadcasts by exact action name; since the receiver is
     * registered without a handler, onReceive and every handler run on the main thread.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // New text and file messages carry a MessageObject under BUNDLE_MESSAGE_OBJECT; a
            // broadcast without one is ignored.
            if (action.equals("DISPLAY_CHAT_" + contactId)) {
                MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
                if (message != null) {
                    showTextMessage(message);
                }
            } else if (action.equals("DISPLAY_CHAT_OFF_" + contactId)) {
                // Status broadcasts set the status icon of every message listed in the intent to
                // the state named here.
                updateChatStatus(intent, MessageObject.MessageState.NOT_SENT);
            } else if (action.equals("DISPLAY_DELIVERED_" + contactId)) {
                updateChatStatus(intent, MessageObject.MessageState.CONTACT_DELIVERED);
            } else if (action.equals("DISPLAY_READ_" + contactId)) {
                updateChatStatus(intent, MessageObject.MessageState.READ);
            } else if (action.equals("DISPLAY_SERVER_DELIVERED_" + contactId)) {
                updateChatStatus(intent, MessageObject.MessageState.SERVER_DELIVERED);
            } else if (action.equals("DISPLAY_NEVER_SENT_" + contactId)) {
                updateChatStatus(intent, MessageObject.MessageState.NOT_SENT);
                resetProgress(intent);
            } else if (action.equals("DISPLAY_FILE_" + contactId)) {
                MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
                if (message != null) {
                    showReceivedMessage(message, intent.getStringExtra("BUNDLE_FILETYPE_"));
                }
            } else if (action.equals("ACTION_RECORD_PROGRESS_" + contactId)) {
                updateRecordingTime(intent.getLongExtra("BUNDLE_RECORD_TIME", 0));
            } else if (action.equals("ACTION_RECORD_RESET_" + contactId)) {
                updatePlayback(intent);
            } else if (action.equals("ACTION_RECORD_UPDATE_SEEK_BAR_" + contactId)) {
                updateRecorderSeek(intent);
            } else if (action.equals("ACTION_NOTIFY_CHAT_ADAPTER_" + contactId)) {
                adapter.notifyDataSetChanged();
            } else if (action.equals("ACTION_RECORD_SEND_DISPLAY_" + contactId)) {
                updateChatStatus(intent, MessageObject.MessageState.NOT_SENT);
                resetProgress(intent);
            } else if (action.equals("ACTION_LOCATION_RECEIVED_" + contactId)) {
                handleNewMessage(intent);
            } else if (action.equals("ACTION_RECORD_RECEIVED_DISPLAY_" + contactId)) {
                addReceivedRecord(intent);
            } else if (action.equals("ACTION_SHOW_ACTION_DIALOG_" + contactId)) {
                showAlert(ChatActivity.this, intent.getStringExtra("BUNDLE_DIALOG_TITLE"), intent.getStringExtra("BUNDLE_DIALOG_MESSAGE"), true);
            } else if (action.equals("ACTION_SHOW_USER_TYPING_" + contactId)) {
                // Only the first typing broadcast saves the subtitle, so repeated ones do not save
                // the typing text itself as the text to restore.
                if (subtitleBeforeTyping == null) {
                    subtitleBeforeTyping = subtitleView.getText();
                    subtitleVisibilityBeforeTyping = subtitleView.getVisibility();
                }
                subtitleView.setText(getString(R.string.typing));
                subtitleView.setVisibility(View.VISIBLE);
            } else if (action.equals("ACTION_SHOW_USER_STOP_TYPING_" + contactId)) {
                if (subtitleBeforeTyping != null) {
                    subtitleView.setText(subtitleBeforeTyping);
                    subtitleView.setVisibility(subtitleVisibilityBeforeTyping);
                    subtitleBeforeTyping = null;
                }
            } else if (action.equals("ACTION_SNACK_ME_BUSY")) {
                SnackbarUtils.showSnackbar(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.im_busy));
            } else if (action.equals("ACTION_PRESENCE_AVAILABLE" + contactId)) {
                // Presence available hides the subtitle; unavailable hides it for a stored contact
                // after setting the contact-info hint, and shows it for an unknown one.
                subtitleView.setVisibility(View.GONE);
            } else if (action.equals("ACTION_PRESENCE_UNAVAILABLE" + contactId)) {
                if (isContactStored == true) {
                    subtitleView.setText(getString(R.string.tap_here_for_contact_info));
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("ACTION_FILE_UPDATE_PROGRESSBAR_" + contactId)) {
                updateProgress(intent);
            } else if (action.equals("ACTION_FILE_UPLOAD_FINISHED_" + contactId)) {
                updateMessageLink(intent);
            } else if (action.equals("ACTION_FILE_UPLOAD_FAILED_" + contactId)) {
                resetPendingById(intent);
            } else if (action.equals("ACTION_FILE_DOWNLOAD_FINISHED_" + contactId)) {
                updateMessagePath(intent);
            } else if (action.equals("ACTION_FILE_DOWNLOAD_FAILED_" + contactId)) {
                resetProgress(intent);
            }
        }
    };

    /**
     * Appends a received location row; NORMAL transcript mode scrolls to it only if the list
     * already shows its last row.
     */
    void handleNewMessage(Intent intent) {

        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");

        if (message != null) {
            items.add(new LeftLocationItem(message));

            messageIndex.put(message.thumbUrl, (itemCounter));
            itemCounter++;

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a received file row with state FILE_PENDING and CONTACT_DELIVERED; date must be
     * epoch milliseconds as text, otherwise parseLong throws.
     */
    void showReceivedMessage(MessageObject messageObject, String type) {
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Summary text by kind, compared ignoring case; document and any other kind use the file
        // text.
        String smsg = type.equalsIgnoreCase("image") ? ApplicationContext.getContext().getString(R.string.image_received)
                : type.equalsIgnoreCase("recorder") ? ApplicationContext.getContext().getString(R.string.recording_received)
                : type.equalsIgnoreCase("audio") ? ApplicationContext.getContext().getString(R.string.audio_received)
                : type.equalsIgnoreCase("video") ? ApplicationContext.getContext().getString(R.string.video_received)
                : type.equalsIgnoreCase("document") ? ApplicationContext.getContext().getString(R.string.file_received)
                : ApplicationContext.getContext().getString(R.string.file_received);

        // Path is empty and progress 0 until the download broadcasts fill them in.
        MessageObject message = new MessageObject(messageObject.userId, AppUtils.unescapeTokens(messageObject.userName), smsg, "", AppUtils.formatTimestamp(Long.valueOf(Long.parseLong(messageObject.date))),
                messageObject.link,
                messageObject.thumbUrl, ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal(), MessageObject.MessageState.CONTACT_DELIVERED.ordinal(), 0,
                messageObject.position, messageObject.duration, messageObject.rate,messageObject.flags,messageObject.messageType,messageObject.caption);


        if (type.equals("image")) {
            items.add(new ChatLeftImageRow(message));
        } else if (type.equals("recorder")) {
            items.add(new LeftRecordingItem(message));
        } else if (type.equals("audio")) {
            items.add(new ChatLeftAudioRow(message));
        } else if (type.equals("video")) {
            items.add(new LeftVideoItem(message));
        }

        // Registered under the sender's id, so download broadcasts find the row.
        messageIndex.put(messageObject.thumbUrl, (itemCounter));
        itemCounter++;


        adapter.notifyDataSetChanged();

    }


    /**
     * Download finished: the row takes the local path and becomes PAUSED, ready to play, for a
     * received recording, or COMPLETED otherwise. An id missing from messageIndex makes the
     * unboxing throw, and the catch drops the broadcast.
     */
    void updateMessagePath(Intent intent) {
        try {
            MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");

            int toRealPosition = messageIndex.get(message.thumbUrl);

            if (items.get(toRealPosition) instanceof LeftRecordingItem) {
                items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_PAUSED.ordinal());
            } else {
                items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal());
            }

            items.get(toRealPosition).getMessageObject().setPath(message.getPath());
            Log.w("message.getPath()", message.getPath());
            adapter.notifyDataSetChanged();

        }catch (Exception ex){

        }
    }

    /**
     * Puts a file row back to FILE_PENDING with progress 0 after a failed download or a never-sent
     * message; unknown ids end in the catch.
     */
    void resetProgress(Intent intent) {
        try {
            MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
            int toRealPosition = messageIndex.get(message.thumbUrl);

            items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal());
            items.get(toRealPosition).getMessageObject().setProgress(0);

            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }


    /**
     * Same reset as resetProgress, but the id arrives as the plain BUNDLE_MESSAGE_ID string.
     */
    void resetPendingById(Intent intent) {
        String message = intent.getStringExtra("BUNDLE_MESSAGE_ID");
        int toRealPosition = messageIndex.get(message);
        items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal());
        items.get(toRealPosition).getMessageObject().setProgress(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Upload finished: the row stores the link and becomes PAUSED for a sent recording or
     * COMPLETED otherwise.
     */
    void updateMessageLink(Intent intent) {
        try {
            MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");

            int toRealPosition = messageIndex.get(message.thumbUrl);
            if (items.get(toRealPosition) instanceof RecordingRow) {
                items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_PAUSED.ordinal());
            } else {
                items.get(toRealPosition).getMessageObject().setState(ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal());
            }

            items.get(toRealPosition).getMessageObject().setLink(message.getLink());
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
    }

    /**
     * Sets the progress bar of one visible row directly, without a full adapter refresh. The row's
     * child index is its items position minus that of the first visible item, plus one when a
     * header exists: first visible 10 and row 13 give child 4. Rows outside 0 to the child count
     * are skipped, and errors are ignored.
     */
    void updateProgress(Intent intent) {
        try {
            MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
            int lastPartiallyVisibleItem = messageList.getFirstVisiblePosition();

            // realItem is the first visible position looked up through its own id, which equals
            // that position while messageIndex matches items.
            int realItem = messageIndex.get(items.get(lastPartiallyVisibleItem).getMessageObject().thumbUrl);

            int indexOfSelectedProgressBar = messageIndex.get(message.thumbUrl);

            int lastFullyVisibleItemPosition = messageList.getListChildCount();

            lastPartiallyVisibleItem = (indexOfSelectedProgressBar - realItem);

            // the header view shifts the child positions by one
            if (messageList.getHeaderViewsCount() > 0) {
                lastPartiallyVisibleItem += 1;
            }

            View rowView;

            // Each row class keeps its progress bar under its own view id; image and video rows
            // use AntroidProgressBar, the others ProgressBar.
            if ((items.get(indexOfSelectedProgressBar) instanceof ChatImageRow)) {
                if (lastFullyVisibleItemPosition > lastPartiallyVisibleItem&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        AntroidProgressBar mProgress = (AntroidProgressBar) rowView.findViewById(R.id.right_chat_image_progress);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }

            } else if ((items.get(indexOfSelectedProgressBar) instanceof ChatLeftImageRow)) {

                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        AntroidProgressBar mProgress = (AntroidProgressBar) rowView.findViewById(R.id.left_chat_image_progress);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }

            } else if ((items.get(indexOfSelectedProgressBar) instanceof RecordingRow)) {
                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        ProgressBar mProgress = (ProgressBar) rowView.findViewById(R.id.right_chat_recorder_progressBar);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }
            } else if ((items.get(indexOfSelectedProgressBar) instanceof LeftRecordingItem)) {
                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        ProgressBar mProgress = (ProgressBar) rowView.findViewById(R.id.left_chat_recorder_progressBar);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }
            } else if ((items.get(indexOfSelectedProgressBar) instanceof RightAudioRow)) {
                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        ProgressBar mProgress = (ProgressBar) rowView.findViewById(R.id.right_chat_audio_progressBar);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }
            } else if ((items.get(indexOfSelectedProgressBar) instanceof ChatLeftAudioRow)) {
                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        ProgressBar mProgress = (ProgressBar) rowView.findViewById(R.id.left_chat_audio_progressBar);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }
            }
            // video progress update
            if ((items.get(indexOfSelectedProgressBar) instanceof SentVideoRow)) {
                if (lastFullyVisibleItemPosition > lastPartiallyVisibleItem&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        AntroidProgressBar mProgress = (AntroidProgressBar) rowView.findViewById(R.id.right_chat_Video_progress);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }

            } else if ((items.get(indexOfSelectedProgressBar) instanceof LeftVideoItem)) {

                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if (rowView != null) {
                        AntroidProgressBar mProgress = (AntroidProgressBar) rowView.findViewById(R.id.left_chat_Video_progress);
                        if (mProgress != null) {
                            mProgress.setProgress(message.progress);
                        }
                    }
                }

            }

        }catch (Exception ex){

        }
    }

    /**
     * Appends a location row, builds a location packet with coordinates, name and address, stores
     * it, updates the conversation preview, sends it and refreshes the list.
     */
    void sendLocation(String longitude , String latitude , String name , String address) {

        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        String locations ;

        // Text form read back by insertMessages and onItemClick: longitude, latitude, name and
        // address joined with %%.
        locations = longitude+"%%" + latitude
                + "%%" + name
                + "%%" + address;

        // Same time-based id scheme as sendFileMessage; it is the row key, the packet id and the
        // stored id.
        String pckConID = "" + Math.abs((int) System.currentTimeMillis());
        long TimeStamp = System.currentTimeMillis();
        String date = AppUtils.formatTimestamp(Long.valueOf(TimeStamp));
        items.add(new LocationRow(new MessageObject(contactId+"@"+xmppServer, contactName,locations, null, date, null, pckConID, ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), MessageObject.MessageState.NOT_SENT.ordinal(), 0, 0,0,0.0f,0, MessageObject.MessageType.LOCATION.ordinal(),"")));
        messageIndex.put(pckConID, (itemCounter));
        itemCounter++;

        Message m = new Message(contactId+"@"+xmppServer, Message.Type.chat);

        m.setBody("location");
        m.setPacketID(pckConID);


        MessageExtension ext = new MessageExtension(MessageExtension.namespaceLOCATION);
        ext.setProfileName(myProfile.getFullName());
        ext.setLongitude(longitude);
        ext.setLatitude(latitude);
        ext.setLocation_name(name);
        ext.setLocation_Address(address);
        m.addExtension(ext);


        // no media, so the file name, size and link stay empty
        messengerDatabase.insertChat(contactId, contactName, messageChannel, pckConID, Type.sent.ordinal(), ChatBaseAdapter.RowType.RIGHT_CHAT_LOCATION.toString(), locations, MessageObject.MessageState.NOT_SENT.ordinal(), "", "", "", "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal() ,longitude,latitude, m.toXML().toString(), TimeStamp + "", TimeStamp + "");

        Cursor cur = messengerDatabase.queryConversationRow(contactId);
        try {
            if (cur.moveToNext()) {
                long rowId = cur.getLong(0);
                messengerDatabase.updateConversation(rowId, contactId, contactName, messageChannel,contactThumbUrl, xmppServer, getString(R.string.location_sent), TimeStamp + "", "0", "chat_contact", contactMobile,contactInfo,"",cur.getString( 13));
            } else {
                messengerDatabase.insertConversation(contactId, contactName, messageChannel,contactThumbUrl,xmppServer, getString(R.string.location_sent), TimeStamp + "", "0", "chat_contact",contactMobile,contactInfo,"","0");
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }



        // A failed send leaves the row NOT_SENT and requests a reconnect unless reconnectLocked is
        // set.
        try {
            Messages_service.sendMessage(m);
        } catch (SocketTimeoutException e) {
            if (!Messages_service.reconnectLocked){
                Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                sendBroadcast(i);
            }
        } catch (XMPPException e) {
            if (!Messages_service.reconnectLocked){
                Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                sendBroadcast(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the typed text when the own profile has a full name, otherwise only shows a toast;
     * blank text sends nothing, but the field is still cleared.
     */
    void sendTextMessage(String text) {


        if (myProfile == null || myProfile .getFullName() == null){
            Toast.makeText(getApplicationContext(),"no credential available",Toast.LENGTH_SHORT).show();
        }else {

            // Resetting lastTypingTime lets the next keystroke send composing at once.
            lastTypingTime = 0;
            if (text.trim().equals("")) {

            } else {
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                String pckConID = "" + Math.abs((int) System.currentTimeMillis());
                long TimeStamp = System.currentTimeMillis();
                String date = AppUtils.formatTimestamp(Long.valueOf(TimeStamp));
                String fname = "";
                String fsize = "";
                String flink = "";

                // The shown and stored text is escaped and its emoticon codes become img tags,
                // while the packet body keeps the raw text.
                String textMessage = toEmojiHtml(AppUtils.escapeTokensStrict(text));

                Message m = new Message(contactId+"@"+xmppServer, Message.Type.chat);
                m.setBody(text);
                m.setPacketID(pckConID);
                MessageExtension ext = new MessageExtension(MessageExtension.namespaceTEXT);
                ext.setProfileName(myProfile.getFullName());
                m.addExtension(ext);

                // The packet XML is passed as the row's caption; copySelectedText reads the body
                // back out of it with getBody.
                items.add(new RightTextRow(new MessageObject(contactId+"@"+xmppServer, contactName, textMessage, text, date, null, pckConID, ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), MessageObject.MessageState.NOT_SENT.ordinal(), 0, 0,0,0.0f,0, MessageObject.MessageType.TEXT.ordinal(),m.toXML().toString())));
                messageIndex.put(pckConID, (itemCounter));
                itemCounter++;
                // no media, so the file name, size and link stay empty
                messengerDatabase.insertChat(contactId, contactName, messageChannel, pckConID, Type.sent.ordinal(), ChatBaseAdapter.RowType.RIGHT_CHAT_TEXT.toString(), textMessage, MessageObject.MessageState.NOT_SENT.ordinal(), fname, fsize, flink, "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal() ,"0.0","0.0", m.toXML().toString(), TimeStamp + "", TimeStamp + "");

                Cursor cur = messengerDatabase.queryConversationRow(contactId);
                try {
                    if (cur.moveToNext()) {
                        long rowId = cur.getLong(0);
                        messengerDatabase.updateConversation(rowId, contactId, contactName, messageChannel,contactThumbUrl, xmppServer, textMessage, TimeStamp + "", "0", "chat_contact", contactMobile,contactInfo,"",cur.getString( 13));
                    } else {
                        messengerDatabase.insertConversation(contactId, contactName, messageChannel,contactThumbUrl,xmppServer, textMessage, TimeStamp + "", "0", "chat_contact",contactMobile,contactInfo,"","0");
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }


                try {
                    Messages_service.sendMessage(m);
                } catch (SocketTimeoutException e) {
                    if (!Messages_service.reconnectLocked){
                        Log.e("chat text", "MY_ACTION_LAUNCH");
                        Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                        sendBroadcast(i);
                    }
                } catch (XMPPException e) {
                    Log.e("chat text", "MY_ACTION_LAUNCH");
                    if (!Messages_service.reconnectLocked){
                        Intent i = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                        sendBroadcast(i);

                    }
                }
                adapter.notifyDataSetChanged();
            }
            chatField.setText("");
        }
    }

    void clearInput() {
        chatField.setText("");
    }

    /**
     * Appends a recording row in FILE_STARTING state, stores it and hands the file to
     * MediaHelper.uploadFile; the text "XML Packet" is stored in place of a packet's XML.
     */
    void sendRecording(MessageObject messageObject){

        messageObject.setState(ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal());
        items.add(new RecordingRow(messageObject, (myProfile.getImage()!=null )? myProfile.getImage().toString():"0"));
        messageIndex.put(messageObject.thumbUrl, (itemCounter));
        itemCounter++;

        long TimeStamp = System.currentTimeMillis();
        // The file name is the path from its last slash on, slash included: /sdcard/rec/a1.mp3
        // stores /a1.mp3; the position value is stored as the file size, and the path as both link
        // and path.
        messengerDatabase.insertChat(contactId, contactName, messageChannel, messageObject.thumbUrl, Type.sent.ordinal(), ChatBaseAdapter.RowType.RIGHT_CHAT_RECORD.toString(), getString(R.string.recording), MessageObject.MessageState.NOT_SENT.ordinal(), messageObject.getPath().substring(messageObject.getPath().lastIndexOf("/")), "" + messageObject.getPosition(), messageObject.getPath(), messageObject.getPath(), "" + messageObject.getDuration(), ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal(), "0.0","0.0","XML Packet", TimeStamp + "", TimeStamp + "");
        Cursor cur = messengerDatabase.queryConversationRow(contactId);
        try {
            if (cur.moveToNext()) {
                long rowId = cur.getLong(0);
                messengerDatabase.updateConversation(rowId, contactId, contactName, messageChannel,contactThumbUrl, xmppServer, getString(R.string.recording), TimeStamp + "", "0", "chat_contact",contactMobile, contactInfo,"",cur.getString( 13));
            } else {
                messengerDatabase.insertConversation(contactId, contactName, messageChannel,contactThumbUrl,xmppServer, getString(R.string.recording), TimeStamp + "", "0", "chat_contact", contactMobile,contactInfo,"","0");
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        MediaHelper.uploadFile(messageObject, new DownloadTask(), "recorder", ApplicationContext.getContext());
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets the icon for state on every id in the chat_id_array extra, then refreshes once; an id
     * missing from messageIndex throws, the catch ends the loop, and later ids keep their old
     * icon.
     */
    private void updateChatStatus(Intent intent, MessageObject.MessageState state) {

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String jid_user = extras.getString("BUNDLE_STATE_MESSAGE_ID_");
                ArrayList<String> chatIdArray = new ArrayList<String>();

                chatIdArray = extras.getStringArrayList("chat_id_array");

                AppLog.debug("receiverChatStatusUpdate:: receiverChatStatusUpdate " + chatIdArray.size());

                for (int x = 0; x < chatIdArray.size(); x++) {
                    AppLog.debug("chatMap.get(arrayChatID.get(x)):: position " + String.valueOf(messageIndex.get(chatIdArray.get(x))));
                    items.get(messageIndex.get(chatIdArray.get(x)).intValue()).getMessageObject().setStatusIcon(MessageObject.iconForState(state.ordinal()));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Appends a received recording row, registered under its id, as it arrives in the broadcast.
     */
    final void addReceivedRecord(Intent intent) {
        try {
            MessageObject mObj = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
            items.add(new LeftRecordingItem(mObj));
            messageIndex.put(mObj.thumbUrl, (itemCounter));
            itemCounter++;
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
    }


    /**
     * Moves one visible recording row's seek bar to the message's rate and updates its time label,
     * finding the child as updateProgress does. The label shows duration when this message is not
     * playing and flags while it plays, as mm:ss: 75 gives 01:15.
     */
    void updateRecorderSeek(Intent intent){
        try{
            MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");

            int lastPartiallyVisibleItem = messageList.getFirstVisiblePosition();
            int realItem = messageIndex.get(items.get(lastPartiallyVisibleItem).getMessageObject().thumbUrl);
            int indexOfSelectedProgressBar = messageIndex
                    .get(message.thumbUrl);
            int lastFullyVisibleItemPosition = messageList.getListChildCount();
            lastPartiallyVisibleItem =  (indexOfSelectedProgressBar-realItem);

            // the header view shifts the child positions by one
            if (messageList.getHeaderViewsCount() > 0) {
                lastPartiallyVisibleItem += 1;
            }

            View rowView;
            if ((items.get(indexOfSelectedProgressBar) instanceof RecordingRow) || (items.get(indexOfSelectedProgressBar) instanceof LeftRecordingItem)) {
                if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {

                    rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                    if(rowView==null){
                        return;
                    }

                    SeekBar mSeekRecord;
                    if(items.get(indexOfSelectedProgressBar) instanceof RecordingRow)
                        mSeekRecord = (SeekBar) rowView.findViewById(R.id.right_chat_recorder_seekBar);
                    else
                        mSeekRecord = (SeekBar) rowView.findViewById(R.id.left_chat_recorder_seekBar);

                    if (mSeekRecord != null) {
                        mSeekRecord.setProgress((int)message.rate );
                    }
                    int i;
                    boolean playing = AudioController.sInstance.isPlayingMessage(message);

                    if (!playing) {
                        i = message.duration;
                    } else {
                        i = message.flags;
                    }

                    String durationText = String.format("%02d:%02d", Integer.valueOf(i / 60), Integer.valueOf(i % 60));
                    if (lastDurationText == null || (lastDurationText!=null && !lastDurationText.equals(durationText))) {
                        TextView durationView;
                        if (items.get(indexOfSelectedProgressBar) instanceof RecordingRow)
                            durationView = (TextView) rowView.findViewById(R.id.right_recorder_duration);
                        else
                            durationView = (TextView) rowView.findViewById(R.id.left_recorder_duration);

                        if (durationView != null) {
                            durationView.setText(durationText);
                        }
                    }
                }
            }
        }catch (Exception ex){

        }

    }



    /**
     * After playback changes, the row becomes PLAYING only while the controller plays this message
     * unpaused, otherwise PAUSED, and a rate of 0 puts the play icon back; the adapter is notified
     * only when the row is visible.
     */
    public synchronized void updatePlayback(Intent intent){

        MessageObject message = intent.getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
        int lastPartiallyVisibleItem = messageList.getFirstVisiblePosition();
        int realItem = messageIndex.get(items.get(lastPartiallyVisibleItem).getMessageObject().thumbUrl);
        int indexOfSelectedProgressBar = messageIndex
                .get(message.thumbUrl);
        int lastFullyVisibleItemPosition = messageList.getListChildCount();
        lastPartiallyVisibleItem =  (indexOfSelectedProgressBar-realItem);

        // the header view shifts the child positions by one
        if (messageList.getHeaderViewsCount() > 0) {
            lastPartiallyVisibleItem += 1;
        }

        if ((items.get(indexOfSelectedProgressBar) instanceof RecordingRow) || (items.get(indexOfSelectedProgressBar) instanceof LeftRecordingItem)) {
            if ((lastFullyVisibleItemPosition > lastPartiallyVisibleItem)&&lastPartiallyVisibleItem >= 0) {
                View rowView = messageList.getListChildAt(lastPartiallyVisibleItem);
                if (rowView == null) {
                    return;
                }
                SeekBar mSeekRecord;
                if (items.get(indexOfSelectedProgressBar) instanceof RecordingRow)
                    mSeekRecord = (SeekBar) rowView.findViewById(R.id.right_chat_recorder_seekBar);
                else
                    mSeekRecord = (SeekBar) rowView.findViewById(R.id.left_chat_recorder_seekBar);

                // A missing file leaves the row's state as it was.
                File file = new File(message.path);
                if (file.exists()) {


                    boolean playing = AudioController.sInstance.isPlayingMessage(message);
                    // && binds tighter than ||, so this reads: not this message, or this message
                    // but paused.
                    if (!playing || playing && AudioController.sInstance.isPaused()) {
                        items.get(indexOfSelectedProgressBar).getMessageObject().state = ChatBaseAdapter.FileStatus.FILE_PAUSED.ordinal();
                    } else {
                        items.get(indexOfSelectedProgressBar).getMessageObject().state = ChatBaseAdapter.FileStatus.FILE_PLAYING.ordinal();
                    }
                    if (mSeekRecord != null) {
                        mSeekRecord.setProgress((int)message.rate);
                    }
                } else {
                    if (message.state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal()) {
                    }
                }
                if (mSeekRecord != null) {
                    mSeekRecord.setProgress((int)message.rate);
                }

                int i;
                boolean playing = AudioController.sInstance.isPlayingMessage(message);

                if (!playing) {
                    i = message.duration;
                } else {
                    i = message.flags;
                }

                String durationText = String.format("%02d:%02d", Integer.valueOf(i / 60), Integer.valueOf(i % 60));
                if (lastDurationText == null || (lastDurationText!=null && !lastDurationText.equals(durationText))) {
                    TextView durationView;
                    if (items.get(indexOfSelectedProgressBar) instanceof RecordingRow)
                        durationView = (TextView) rowView.findViewById(R.id.right_recorder_duration);
                    else
                        durationView = (TextView) rowView.findViewById(R.id.left_recorder_duration);

                    if (durationView != null) {
                        durationView.setText(durationText);
                    }
                }

                if (message.rate == 0) {
                    ImageButton mButton = null;
                    if (items.get(indexOfSelectedProgressBar) instanceof RecordingRow)
                        mButton = (ImageButton) rowView.findViewById(R.id.right_chat_recorder_button);
                    else
                        mButton = (ImageButton) rowView.findViewById(R.id.left_chat_recorder_button);

                    if (mButton != null) {
                        mButton.setImageResource(R.drawable.ic_media_play);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends a received text row: tokens are unescaped, newlines become <br/> and emoticon codes
     * img tags; date must be epoch milliseconds as text.
     */
    void showTextMessage(final MessageObject messageObject) {

        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        String body = toEmojiHtml(AppUtils.unescapeTokens(messageObject.message).replace("\n", "<br/>"));
        MessageObject message = new MessageObject(messageObject.userId, AppUtils.unescapeTokens(messageObject.userName), body, null, AppUtils.formatTimestamp(Long.valueOf(Long.parseLong(messageObject.date))),
                null,
                messageObject.thumbUrl, ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), MessageObject.MessageState.CONTACT_DELIVERED.ordinal(), 0,
                messageObject.position, messageObject.duration, messageObject.rate,messageObject.flags,MessageObject.MessageType.TEXT.ordinal(),messageObject.getCaption());

        items.add(new ChatLeftTextRow(message));

        messageIndex.put(messageObject.thumbUrl, (itemCounter));
        itemCounter++;
        adapter.notifyDataSetChanged();
        AppLog.errorIfAllowed("!!!!! CHAT DISPLAYED !!!!");
    }

    /**
     * Deletes the selected messages from the database and items, deleting a file for image rows,
     * then rebuilds messageIndex and sets the conversation preview to the last remaining message,
     * or empty text when none is left. The selected map is emptied as it is read.
     */
    void deleteSelected(HashMap<String, Integer> selectedItems){
        Iterator<Map.Entry<String, Integer>> selectedIterator = selectedItems.entrySet().iterator();
        Map<Integer, String> map = new HashMap<Integer, String>();
        while (selectedIterator.hasNext()) {

            Map.Entry<String, Integer> pairs = selectedIterator.next();
            // Keyed by position, so the TreeMap below can order the deletions.
            map.put(messageIndex.get(pairs.getKey()), pairs.getKey());
            selectedIterator.remove(); // avoids a ConcurrentModificationException
        }

        TreeMap<Integer,String> sortedMap = new TreeMap<>(map);

        // remove from the highest position down so the lower positions stay valid
        for (Map.Entry<Integer, String> mapping : sortedMap.descendingMap().entrySet()) {
            System.out.println("Key : "+ mapping.getKey() + " Value : "+ mapping.getValue());
            messengerDatabase.deleteChatByMessageId(mapping.getValue());
            if(items.get(mapping.getKey()) instanceof ChatImageRow||items.get(mapping.getKey()) instanceof ChatLeftImageRow) {
                // Context.deleteFile removes the app-private file named by the message id.
                deleteFile(items.get(mapping.getKey()).getMessageObject().thumbUrl);
            }
            items.remove(mapping.getKey().intValue());
        }
        adapter.notifyDataSetChanged();

        // Positions after each removed row have shifted, so the index is rebuilt as in
        // loadMoreMessages.
        messageIndex.clear();
        messageIndex = null;
        itemCounter = 0;

        messageIndex = new HashMap<>();
        for (int x = 0 ; x < items.size(); x++) {
            messageIndex.put(items.get(x).getMessageObject().thumbUrl, x);
            itemCounter++;
        }


        String body = "";
        if(items.size()>0)
            body = items.get(items.size() - 1).getMessageObject().message;

        // The record's columns are written back unchanged except for the new preview body and "0"
        // in the ninth value.
        Cursor cur = messengerDatabase.queryConversationRecord(contactId);
        try {
            if (cur.moveToNext()) {

                messengerDatabase.updateConversation(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3),cur.getString(4), cur.getString(5), body, cur.getString(7), "0", cur.getString(9), contactMobile, contactInfo,cur.getString(12),cur.getString( 13));

            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Copies the bodies of the selected rows to the clipboard in chat order, one per line,
     * emptying the selected map; each body comes from the packet XML kept as the row's caption.
     */
    @SuppressLint("NewApi")
    void copySelectedText(HashMap<String, Integer> selectedItems){
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, Integer>> selectedIterator = selectedItems.entrySet().iterator();
        Map<Integer, String> map = new HashMap<Integer, String>();
        while (selectedIterator.hasNext()) {
            Map.Entry<String, Integer> pairs = selectedIterator.next();
            map.put(messageIndex.get(pairs.getKey()), pairs.getKey());
            selectedIterator.remove();
        }

        TreeMap<Integer,String> sortedMap = new TreeMap<>(map);

        // TreeMap iterates in ascending order, oldest selected row first.
        for (Map.Entry<Integer, String> mapping : sortedMap.entrySet()) {
            System.out.println("Key : "+ mapping.getKey() + " Value : "+ mapping.getValue());
            builder.append(getBody(adapter.getItemAt(mapping.getKey().intValue()).getMessageObject().getCaption())+"\n");
        }


        // Before API 11 only the text ClipboardManager exists; later versions get a plain-text
        // ClipData.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(builder);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", builder);
            clipboard.setPrimaryClip(clip);
        }
    }
    /**
     * Opens ForwardActivity with the selected messages in chat order, unless one of them is a file
     * still pending, starting or in progress, in which case a toast says forwarding cannot be
     * done. Entries are removed from the selected map as they are taken.
     */
    void forwardSelected(HashMap<String, Integer> selectedItems){

        StringUtils.parseName(contactId);
        StringBuilder builder = new StringBuilder();
        ArrayList<MessageObject> messageObjects = new ArrayList<>();
        boolean canForward = true;
        Iterator<Map.Entry<String, Integer>> selectedIterator = selectedItems.entrySet().iterator();
        while (selectedIterator.hasNext()) {

            Map.Entry<String, Integer> pairs = selectedIterator.next();
            // The first blocking file stops the loop, and the whole forward is refused.
            if(adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal()||adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().state == ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal()||adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().state == ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal()){
                canForward = false;
                break;

            }else{
                messageObjects.add(adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject());
                String msg = adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().getMessage();
                String msgLink = adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().getLink();
                builder.append(msg+"\n");
                builder.append(msgLink+"\n");
                selectedIterator.remove();
            }

        }

        Collections.sort(messageObjects, new Comparator<MessageObject>() {
            public int compare(MessageObject element1, MessageObject element2) {
                // rows carry formatted dates, so they are ordered by their place in the chat
                return messageIndex.get(element1.thumbUrl).compareTo(messageIndex.get(element2.thumbUrl));
            }
        });

        if(canForward){
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra(ForwardActivity.EXTRA_FORWARDS_ITEMS, messageObjects);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.forward_cannot_be_done), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the local files of the selected rows as file URIs of any type through the system
     * chooser, emptying the selected map.
     */
    void shareSelected(HashMap<String, Integer> selectedItems){
        ArrayList <Uri> files=new ArrayList<>();
        Iterator<Map.Entry<String, Integer>> selectedIterator = selectedItems.entrySet().iterator();
        while (selectedIterator.hasNext()) {
            Map.Entry<String, Integer> pairs = selectedIterator.next();
            String filePath = adapter.getItemAt(messageIndex.get(pairs.getKey()).intValue()).getMessageObject().getPath();
            files.add(Uri.fromFile(new File(filePath)));
            selectedIterator.remove(); // avoids a ConcurrentModificationException

        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent,getString(R.string.share)));
    }
    /**
     * Returns the text of the first body element of an XML string, so
     * <message><body>hi</body></message> gives hi; input without a body element comes back
     * unchanged, and a parse or read error gives an empty string.
     */
    public static String getBody(String body)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();


            xpp.setInput( new StringReader ( body ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {
                    System.out.println("Start tag "+xpp.getName());
                    if(xpp.getName().equals("body"))
                    {
                        body=xpp.nextText();
                        return body;
                    }

                }


                eventType = xpp.next();

            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            body ="";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            body ="";
        }
        return body;

    }

    /**
     * Shows the recording length as mm:ss from milliseconds, so 65000 gives 01:05; it writes only
     * while lastDurationText is null, which updateRecordPanel sets when recording starts.
     */
    void updateRecordingTime(Long elapsed) {
        Long seconds = elapsed / 1000L;
        String timeText = String.format("%02d:%02d", Long.valueOf(seconds.longValue() / 60L), Long.valueOf(seconds.longValue() % 60L));
        if (lastDurationText == null && recordingTimeText != null) {
            recordingTimeText.setText(timeText);
        }
    }

    /**
     * Runs on every global layout: a hidden height over 100 px counts as the keyboard, so a root
     * 1920 px tall with the visible frame ending at 1200 gives 720, which becomes the emoticon
     * panel height.
     */
    private void observeLayoutChanges(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // the part of the screen hidden below the visible frame is the soft keyboard
                Rect visibleFrame = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = parentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - visibleFrame.bottom;
                if (heightDifference > 100) {
                    keyboardShown = true;
                    changeKeyboardHeight(heightDifference);
                } else {
                    keyboardShown = false;
                }
            }
        });
    }

    /**
     * Heights of 100 px or less are ignored; the footer gets width -1, which is
     * LayoutParams.MATCH_PARENT, and the measured height.
     */
    final void changeKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight > 100) {
            this.keyboardHeight = keyboardHeight;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.keyboardHeight);
            emoticonsFooter.setLayoutParams(params);
        }
    }

    /**
     * Builds the emoticon pager with its tabs and the popup that hosts it; the popup is not
     * focusable, so chatField keeps input focus, and dismissing it also hides the footer spacer.
     */
    private void setupEmoticons() {
        emoticonsPager = (ViewPager) emoticonsView.findViewById(R.id.emoticons_pager);
        // One page is kept in memory on each side of the current one.
        emoticonsPager.setOffscreenPageLimit(1);
        EmoticonsPagerAdapter emoticonsAdapter = new EmoticonsPagerAdapter(this, this);
        emoticonsPager.setAdapter(emoticonsAdapter);
        emoticonsTabs = (SlidingTabLayout) emoticonsView.findViewById(R.id.emoticons_tabs);
        emoticonsTabs.setDistributeEvenly(true);
        emoticonsTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });
        emoticonsTabs.setCustomTabView(R.layout.custom_tab, 0);
        emoticonsTabs.setViewPager(emoticonsPager);
        emoticonsPager.setCurrentItem(0);
        // Width -1 fills the screen; the height is keyboardHeight at this moment, and
        // insertEmoButton sets it again before showing the popup.
        emoticonsPopup = new PopupWindow(emoticonsView, -1, keyboardHeight, false);
        ((ImageView) emoticonsView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // behaves like the backspace key of the soft keyboard
                chatField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        emoticonsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emoticonsFooter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inserts the emoticon at the cursor from a posted runnable; a selection start of -1, meaning
     * no cursor, is treated as 0.
     */
    @Override
    public void onEmoticonSelected(int position, final String text) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int cursorPosition = Math.max(chatField.getSelectionStart(), 0);
                chatField.getText().insert(cursorPosition, EditText_getSmiledText(ChatActivity.this, text));
            }
        });
    }

    /**
     * Turns emoticon codes in text into ImageSpans of their drawables. At each position the first
     * code found in the map's iteration order wins, and scanning resumes after it.
     */
    public Spannable EditText_getSmiledText(Context context, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            for (Map.Entry<String, Integer> entry : EmoticonsMap.emoticons.entrySet()) {
                int length = entry.getKey().length();
                if (i + length > builder.length()
                        || !builder.subSequence(i, i + length).toString().equals(entry.getKey())) {
                    continue;
                }
                // Icons are 28 dp rounded to pixels: density 3 gives 3 × 28 + 0.5 = 84.5,
                // truncated to 84 px.
                int size = (int) (context.getResources().getDisplayMetrics().density * 28.0F + 0.5F);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getValue().intValue());
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // i lands on the code's last character, and the loop's i++ moves past it.
                i += length - 1;
                break;
            }
        }
        return builder;
    }

    // replaces every emoticon code with an <img> tag holding its resource id
    public String toEmojiHtml(String text) {
        StringBuilder builder = new StringBuilder();
        // Same scan as EditText_getSmiledText: a code mapped to resource id 123 becomes <img
        // src="123"/>, and unmatched characters are copied one at a time.
        for (int i = 0; i < text.length(); i++) {
            Iterator<Map.Entry<String, Integer>> iterator = EmoticonsMap.emoticons.entrySet().iterator();
            boolean replaced;
            while (true) {
                if (!iterator.hasNext()) {
                    replaced = false;
                    break;
                }
                Map.Entry<String, Integer> entry = iterator.next();
                int length = entry.getKey().length();
                if (i + length <= text.length() && text.subSequence(i, i + length).toString().equals(entry.getKey())) {
                    builder.append("<img src=\"" + entry.getValue() + "\"/>");
                    i += length - 1;
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                builder.append(text.charAt(i));
            }
        }
        return builder.toString();
    }

    int scrollOffset= 0;
    /**
     * True between a successful recorder start and the finger's release; updateRecordPanel shows
     * or hides the panel by it.
     */
    boolean recording = false;
    /**
     * Set to null when a recording starts; updateRecordingTime writes the timer only while it is
     * null.
     */
    private String lastDurationText = null;
    private TextView recordingTimeText;


    /**
     * Enables the fading of the sticky date header in onStickyHeaderOffsetChanged.
     */
    private boolean stickyHeaderFade = true;

    /**
     * Set at the end of onCreate and cleared by onResume when it starts the Channel task.
     */
    boolean needsReload = false ;


    boolean bound = false;
    boolean pendingSync = false;


    /**
     * Contact profile from the local database or from searchUser; null while the contact is
     * unknown.
     */
    UserModel user;
    /**
     * Lowercased id from the extras; with "@" and xmppServer it forms the contact's address in
     * packets.
     */
    String contactId = "";
    String contactName = "Name";
    String contactThumbUrl = "0";
    String xmppServer = "";
    String contactInfo = "";

    String pendingText = "";
    /**
     * False shows the add-to-contacts header; set true once the contacts editor saves the contact.
     */
    boolean isContactStored = true;
    boolean isGroup = false;


    boolean isBusy = false;

    private boolean isAndroidChannel = true;
    private String fromNotification;

    private Toolbar mToolbar;

    ProgressDialog progressDialog;

    /**
     * Last REST call started; the progress dialog's cancel listener cancels it.
     */
    Call<String> apiCall;

    private View emoticonsView;
    PopupWindow emoticonsPopup;
    /**
     * Last measured keyboard height in px, used for the popup and the footer spacer.
     */
    int keyboardHeight;
    /**
     * Updated on every layout by observeLayoutChanges; insertEmoButton picks popup or footer by
     * it.
     */
    boolean keyboardShown;
    public ViewPager emoticonsPager;

    /**
     * Quiet time in ms after the last change before typingRunnable sends paused.
     */
    long typingDelay = 3000;
    long lastKeystroke = 0;
    Handler typingHandler = new Handler();
    boolean composingSent = false;

    /**
     * Sends a paused chat state with packet id "ChatState" once typingDelay has passed since the
     * last change; send errors are ignored.
     */
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("ChatStateExtension", "ChatState.paused");
            Message m = new Message(contactId + "@" + xmppServer, Message.Type.chat);
            m.setPacketID("ChatState");
            m.addExtension(new ChatStateExtension(ChatState.paused));
            try {
                Messages_service.sendMessage(m);
            } catch (SocketTimeoutException e) {

            } catch (XMPPException e) {

            }
            composingSent = false;
        }
    };


    /**
     * Static, so one value is shared by every instance; onCreate clears it.
     */
    static boolean chatActive = false;

    public static void setChatActive(boolean chatActive) {
        ChatActivity.chatActive = chatActive;
    }


    /**
     * Exactly one of the two buttons is visible: send while the field has text, the microphone
     * while it is empty; INVISIBLE keeps each button's space, so the input row does not shift.
     */
    final void updateSendButton() {

        if (chatField.length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            audioSendButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            audioSendButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * With text, sends composing at most once every five seconds and schedules paused after
     * typingDelay; an empty field sends paused at once. Keystrokes at 0, 1 and 2 s send composing
     * at 0 and, with the 3000 ms delay, paused at 5 s. Nothing is sent without a connection, and
     * send errors are ignored.
     */
    void sendChatState() {

        XMPPConnection connection = Messages_service.connection;
        Message m;
        try {
            if (connection != null) {
                if (chatField.length() > 0) {

                    // send "composing" at most every five seconds
                    if (lastTypingTime < (System.currentTimeMillis() - 5000)) {
                        Log.e("ChatStateExtension", "ChatState.composing");

                        lastTypingTime = System.currentTimeMillis();
                        m = new Message(contactId + "@" + xmppServer, Message.Type.chat);
                        m.setPacketID("ChatState");
                        m.addExtension(new ChatStateExtension(ChatState.composing));
                        Messages_service.sendMessage(m);
                        composingSent = false;
                    }
                    lastKeystroke = System.currentTimeMillis();
                    // Each non-empty change posts the runnable again; onTextChanged has already
                    // removed the earlier one.
                    typingHandler.postDelayed(typingRunnable, typingDelay);
                } else {
                    Log.e("ChatStateExtension", "ChatState.paused");

                    m = new Message(contactId + "@" + xmppServer, Message.Type.chat);
                    m.setPacketID("ChatState");
                    m.addExtension(new ChatStateExtension(ChatState.paused));
                    Messages_service.sendMessage(m);
                }
            }
        } catch (SocketTimeoutException e) {

        } catch (XMPPException e) {

        }
    }

    /**
     * Starts a shimmer on the slide hint or cancels the running one; updateRecordPanel calls it on
     * both show and hide, so the two alternate.
     */
    public void toggleShimmer() {
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(recordingSlideText);
        }
    }

    /**
     * While recording, the panel resets its timer to 00:00 and slides in over 300 ms; afterwards
     * it slides back out and is hidden when the slide ends. Up to API 12 it appears at once and
     * hides without animation.
     */
    @SuppressLint("NewApi")
    final void updateRecordPanel() {
        toggleShimmer();

        if (recording) {
            recordPanel.setVisibility(View.VISIBLE);
            recordingTimeText.setText("00:00");
            lastDurationText = null;

            if (Build.VERSION.SDK_INT > 12) {
                // The panel starts off-screen at the screen width and animates its translation
                // back to 0.
                recordPanel.setX(MediaHelper.screenSize.x);

                recordPanel
                        .animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).setDuration(300L).translationX(0.0F).start();
            }
        } else {

            if (Build.VERSION.SDK_INT > 12) {

                recordPanel
                        .animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                recordPanel.setVisibility(View.GONE);
                            }
                        }).setDuration(300L)
                        .translationX(MediaHelper.screenSize.x).start();
            } else {
                recordPanel.setVisibility(View.GONE);
            }
        }
    }

    // picked and captured media are stored, shown and uploaded by ChatMediaSendTask
    void sendMedia(List<String> paths, String type) {
        ArrayList<FileProperties> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new FileProperties(path, type));
        }
        // Unlike onCreate and onResume, this always calls executeOnExecutor, which needs API 11.
        new ChatMediaSendTask(this, files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles picker and editor results by request code; media results are posted to the main
     * looper before sendMedia runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                // The image picker returns the chosen paths as the images_selected extra.
                if (resultCode != 0 && resultCode == RESULT_OK) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendMedia((ArrayList<String>) data.getSerializableExtra("images_selected"), "image");
                        }
                    });
                }
                break;
            case 2:
                // The camera returns no path, so the file named in mUri by launchCamera is sent.
                if (resultCode == RESULT_OK && mUri != null) {
                    MediaHelper.postToMainThread(new Runnable() {
                        public void run() {
                            sendMedia(Collections.singletonList(mUri.getPath()), "image");
                        }
                    });
                }
                break;

            case 3:
                // Video and audio pickers return a content URI, which MediaHelper turns into a
                // file path.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            sendMedia(Collections.singletonList(MediaHelper.getFilePathFromUri(data.getData())), "video");
                        }
                    });
                }
                break;
            case 4:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        public void run() {
                            sendMedia(Collections.singletonList(MediaHelper.getFilePathFromUri(data.getData())), "audio");
                        }
                    });

                }
                break;

            case 6:
                // ShareLocationActivity returns Latitude, Longitude, name and address extras;
                // sendLocation takes longitude first.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    Bundle loc = data.getExtras();
                    if (loc != null) {
                        String latitude = loc.getString("Latitude");
                        String longitude = loc.getString("Longitude");
                        Log.d("LOCATION_REQUEST_CODE", latitude + " " + longitude);
                        sendLocation(longitude, latitude, loc.getString("name"), loc.getString("address"));
                    }

                }
                break;
            case 7:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            sendMedia(Collections.singletonList(MediaHelper.getFilePathFromUri(data.getData())), "audio");
                        }
                    });
                }
                break;
            case 9:
                // The contacts editor saved the contact: the add-contact header goes, and the
                // display name read from the returned contact becomes the stored name and the chat
                // title.
                if (resultCode == RESULT_OK) {
                    messageList.removeHeaderView(addContactButton);

                    try {
                        Uri contactData = data.getData();
                        String[] PROJECTION =
                                {
                                        ContactsContract.Contacts.DISPLAY_NAME,
                                };
                        Cursor c = getContentResolver().query(contactData, PROJECTION,
                                null,
                                null,
                                null
                        );
                        c.moveToFirst();
                        String displayName = c.getString(
                                c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        );
                        messengerDatabase.refreshContact(contactId, displayName);
                        contactName = displayName;
                        titleView.setText(contactName);
                        isContactStored = true;

                        AppLog.debug(displayName);
                    } catch (Exception ex) {
                        AppLog.error(ex.getMessage());
                    }
                }
                break;
            case 10:
                // Another screen reports a new block status; it is applied only with a non-empty
                // INTENT_KEY_POSITION extra.
                if (resultCode == RESULT_OK) {

                    int block_status = data.getIntExtra("INTENT_KEY_IS_BLOCKED", 0);
                    String pos = data.getStringExtra("INTENT_KEY_POSITION");
                    if (pos != null && !pos.equals("")) {
                        user.setBlocked(block_status);
                    }
                }
                break;
            case 15:
                // The place picker's coordinates are turned into text and sent like a location
                // chosen from the list.
                if (resultCode == RESULT_OK) {
                    Place place = PlacePicker.getPlace(data, this);
                    if (place != null) {


                        String latitude = "" + place.getLatLng().latitude;
                        String longitude = "" + place.getLatLng().longitude;
                        Log.d("LOCATION_REQUEST_CODE", latitude + " " + longitude);
                        sendLocation(longitude, latitude, place.getName().toString(), place.getAddress().toString());
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the app's image picker; its result arrives with request code 1.
     */
    void pickGallery() {

        startActivityForResult(new Intent(getApplicationContext(), ImagePickerActivity.class), 1);

    }

    /**
     * Offers every app that can pick a video through a chooser titled with the chatvideo string;
     * answered with request code 3.
     */
    void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setFlags(524288);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chatvideo)), 3);
	}

	/**
	 * Picks from the external audio media store; answered with request code 4.
	 */
	void pickAudio() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 4);
	}

    /**
     * When the last row is on screen, new rows keep the list pinned to the bottom; otherwise
     * NORMAL mode leaves the position alone. First 30, 10 visible and 40 in total counts as the
     * bottom.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            messageList
                    .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    int scrollState = 0 ;
    /**
     * Keeps the latest scroll state in scrollState.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int sc) {
        Log.d("scrollState",sc+"2");
        scrollState = sc ;
        if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING  )
        {
            Log.d("scrollState","SCROLL_STATE_FLING");
        }

    }

    /**
     * Confirming deletes the selected rows and ends the action mode; cancelling keeps the
     * selection.
     */
    public void showDeleteDialog(final Activity activity, final ActionMode mode) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                activity).create();
        // Keys are taken when the dialog opens, and deleteSelected later empties this map.
        final HashMap<String, Integer> selectedItems = adapter.getSelectedKeys();

        String string = getString(R.string.delete_theChat)+" ?";
        if (adapter.getSelectedCount()>1)
        {
            alertDialog.setMessage(getString(R.string.delete)+" "+adapter.getSelectedKeys().size()+" "+getString(R.string.chats)+" ?");
        }
        else
        {
            alertDialog.setMessage(string);
        }

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected(selectedItems);
                        dialog.cancel();
                        mode.finish();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shows a one-button alert; a null or blank message is replaced by the generic error text, and
     * any non-null showIcon, true or false, sets the launcher icon.
     */
    public void showAlert(final Activity activity, String title, String message,
                          Boolean showIcon) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                activity).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        if (message != null && !message.trim().equals("")){
            alertDialog.setMessage(message);
        }else {
            alertDialog.setMessage(getString(R.string.error_occured));
        }


        // Setting Icon to Dialog
        if (showIcon != null) {
            if (showIcon) {
            }
            alertDialog.setIcon(R.drawable.ic_launcher);
        }

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.ok),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * add Contact to the default address book
     */

    final void addToContacts() {

        // Opens the system contact editor with the number prefixed by "+"; from API 15
        // finishActivityOnSaveCompleted makes the editor return after saving, and the result comes
        // back with request code 9.
        Intent shortCutIntent = new Intent(Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        shortCutIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        shortCutIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
				"+" + contactMobile);

        if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() > 14) {
            shortCutIntent.putExtra("finishActivityOnSaveCompleted", true);
        }

        startActivityForResult(shortCutIntent, 9);
    }


    /**
     * For request code 1 only grantResults[0], the storage answer, is checked; the RECORD_AUDIO
     * answer does not change the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==1){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                AppUtils.createAppDirectories();
            }else{
                // the chat cannot work without storage access
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Confirming calls block, which sends the opposite of the current blocked flag.
     */
    public void showUnblockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.block_reminder));
        builder.setMessage(getString(R.string.unblock_user_text));
        builder.setCancelable(true)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(getString(R.string.unblock),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                block();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Looks the contact up on the server; an empty option shows a snackbar, and anything else,
     * null included, is sent. On success the data becomes user, is saved locally and sets the
     * title.
     */
    public void searchUser(String option) {

        if (option!= null && ( option.equals(""))) {
            SnackbarUtils.showSnackbar(ChatActivity.this,getString(R.string.empty_et));

        }else{

            progressDialog = ProgressDialog.show(ChatActivity.this, "",
                    getString(R.string.Loading), true);
            progressDialog.setCancelable(true);
            // Cancelling the progress dialog cancels the running call; onFailure then sees a
            // cancelled call and only dismisses the dialog.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    if (apiCall != null && !apiCall.isCanceled()) {
                        apiCall.cancel();
                    }
                }
            });


            // The own user id comes from the stored account; the JSON, passed through stripQuotes,
            // is AES-encrypted with the "key_enc_dec" preference, and the answer is decrypted with
            // it.
            AccountConfig _user =(AccountConfig)AppUtils.getPrefObject("myProfile", ChatActivity.this, AccountConfig.class);
            ChannelOptionRequest _opt = new ChannelOptionRequest();
            _opt.setUserId(_user.getIdUser());
            _opt.setOption(option);

            final String encryptionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

            final Gson gson = new Gson();
            String json = AppUtils.stripQuotes(gson.toJson(_opt).toString());

            try {
                String encryptedMsg = AesCrypto.encrypt(encryptionKey, json);

                apiCall = apiEndpoint.Search(encryptedMsg);
                apiCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Any status other than 200 shows the generic error.
                        if (response.code() != 200) {
                            showAlert(ChatActivity.this, "", getString(R.string.error_occured), true);

                        } else {

                            try {

                                String encryptedResponseMsg = response.body();
                                String responseMsg = AesCrypto.decrypt(encryptionKey, AppUtils.stripQuotes(encryptedResponseMsg));

                                SingleResponse singleResponse = gson.fromJson(responseMsg, SingleResponse.class);

                                if (singleResponse.isSuccess()) {
                                    UserModel model = gson.fromJson(singleResponse.getData().toString(), UserModel.class);
                                    saveUser(model);
                                    user = model;
                                    contactName = model.getFullName();
                                    titleView.setText(contactName);
                                } else {
                                    showAlert(ChatActivity.this, "", singleResponse.getMessage(), true);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (!call.isCanceled()) {
                            showAlert(ChatActivity.this, "", getString(R.string.error_occured), true);

                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });


            } catch (Exception ex) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ex.printStackTrace();

            }
        }


    }

    /**
     * Inserts the profile into the users content provider as a one-operation batch under the
     * "com.evmevik.messenger" authority; failures are only logged.
     */
    public void saveUser(UserModel user) {

        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

        batchOperation.add(ContentProviderOperation
                .newInsert(UserColumns.CONTENT_URI)
                .withValue("user_id", user.getUserId())
                .withValue("user_firstname", user.getFirstName())
                .withValue("user_lastname", user.getLastName())
                .withValue("user_fullname", user.getFullName())
                .withValue("user_name", user.getName())
                .withValue("user_msisdn", user.getMsisdn())
                .withValue("user_birthdate", user.getDateOfBirth())
                .withValue("user_maritalstatus", user.getMaritalStatusId())
                .withValue("user_gender", user.getGender())
                .withValue("image", user.getImage())
                .withValue("country_code", user.getCountryCode())
                .withValue("xmpp_domain", user.getXmppDomain())
                .withValue("xmpp_port", user.getXmppPort())
                .withValue("user_isliked", user.getLiked())
                .withValue("user_islikeyou", user.getLikedYou())
                .withValue("user_isblocked", user.getBlocked())
                .withValue("user_isfavorite", user.getFriendStatus())
                .withValue("user_ismatch", user.getContactStatus())
                .withValue("user_isdiscover",user.getFollowStatus())
                .build());


        try {
            getContentResolver().applyBatch("com.evmevik.messenger", batchOperation);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends a block request that flips the current flag: 0 asks to block with "1", any other value
     * asks to unblock with "0". On success the local flag flips and the stored row is updated
     * through updateBlockStatus.
     */
    public void block(){

        AccountConfig _userData =(AccountConfig)AppUtils.getPrefObject("myProfile", this, AccountConfig.class);


        BlockUserRequest _req = new BlockUserRequest();
        _req.setBlockedUserId(Integer.toString(user.getUserId().intValue()));
        _req.setUserId(_userData.getIdUser());
        _req.setBlock((user.getBlocked().intValue()==0)?"1": "0" );


        final String encryptionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

        final Gson gson = new Gson();
        String json = AppUtils.stripQuotes(gson.toJson(_req).toString());

        try {
            // Same encryption, progress dialog and response handling as searchUser.
            String encryptedMsg = AesCrypto.encrypt(encryptionKey, json);

            apiCall = apiEndpoint.BlockUser(encryptedMsg);

            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.Loading), true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    if (apiCall != null && !apiCall.isCanceled()) {
                        apiCall.cancel();
                    }
                }
            });
            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response.code() != 200) {
                        showAlert(ChatActivity.this, "", getString(R.string.error_occured), true);

                    } else {

                        try {

                            String encryptedResponseMsg = response.body();

                            String responseMsg = AesCrypto.decrypt(encryptionKey, AppUtils.stripQuotes(encryptedResponseMsg));

                            SingleResponse singleResponse = gson.fromJson(responseMsg, SingleResponse.class);
                            if(singleResponse.isSuccess()) {
                                user.setBlocked((user.getBlocked().intValue()==0)?1:0);

                                updateBlockStatus(contactId, user.getBlocked().intValue());
                            }else{
                                showAlert(ChatActivity.this, "", singleResponse.getMessage(), false);

                            }

                        } catch (Exception e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        showAlert(ChatActivity.this, "", getString(R.string.error_occured), false);

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                }
            });

        }catch (Exception ex){

            ex.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Finds the provider row by user_id and writes the new user_isblocked value to
     * CONTENT_URI/<_id>; an _id of 0 is treated as no row.
     */
    public void updateBlockStatus(String idUser,int status){

        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Cursor exist_cr = this.getContentResolver().query(uri, null, "user_id = ?", new String[]{idUser}, null);
        if(exist_cr!=null) {
            exist_cr.moveToNext();
            int rowId = exist_cr.getInt(exist_cr.getColumnIndex("_id"));
            if (rowId != 0) {
                operations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(rowId)).build())
                                .withValue("user_isblocked", Integer.valueOf(status))

                                .build());

                try {
                    this.getContentResolver().applyBatch("com.evmevik.messenger", operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
