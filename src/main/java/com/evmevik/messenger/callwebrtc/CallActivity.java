package com.evmevik.messenger.callwebrtc;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.connectivity.APIService;
import com.evmevik.messenger.connectivity.ApiResultReceiver;
import com.evmevik.messenger.connectivity.ResultCallback;
import com.evmevik.messenger.model.UserListResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.CrashHandler;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.utils.runtime.ProximityWakeLock;
import com.evmevik.messenger.widget.GlowPadView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CallActivity extends AppCompatActivity implements View.OnClickListener, ResultCallback {
    AppCompatTextView phoneNumberView;
    AppCompatTextView usernameView;
    AppCompatTextView timerView;

    ImageView acceptHangupButton;
    GlowPadView glowPadView;
    AppCompatTextView callStatusView;
    ImageLoader imageLoader;
    ImageView userImageView;
    CallService callService;
    boolean mBound = false;
    Handler handler;
    public ApiResultReceiver resultReceiver;
    String userId;
    // 2 = incoming call, 3 = call in progress, anything else = outgoing call
    int callStatus;

    public static boolean callActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before the layout is set so the call screen can appear over
        // the lock screen, wake the display and keep it on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, not just the handler for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_call);

        handler = new Handler();
        resultReceiver = new ApiResultReceiver(handler);
        resultReceiver.setCallback(this);

        webRtcClient = new ProximityWakeLock(this);

        imageLoader = ApplicationContext.dbHelper.getImageLoader();

        // When the extra is missing, the call is treated as already in progress. A screen made again
        // after a configuration change keeps the status it had, answered or not.
        callStatus = savedInstanceState != null ? savedInstanceState.getInt("call_status")
                : getIntent().getIntExtra("call_status", 3);
        userId = getIntent().getStringExtra("user_id");

        timerView = (AppCompatTextView) findViewById(R.id.call_activity_tv_timer);

        usernameView = (AppCompatTextView) findViewById(R.id.call_activity_tv_username);
        callStatusView = (AppCompatTextView) findViewById(R.id.call_activity_tv_call_status);
        phoneNumberView = (AppCompatTextView) findViewById(R.id.call_activity_tv_phonenumber);
        userImageView = (ImageView) findViewById(R.id.call_activity_iv_userimage);

        acceptHangupButton = (ImageView) findViewById(R.id.call_activity_iv_accept_hangup);
        acceptHangupButton.setOnClickListener(this);

        glowPadView = (GlowPadView) findViewById(R.id.incomingCallWidget);

        glowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {

            @Override
            public void onGrabbed(View v, int handle) {
            }

            @Override
            public void onReleased(View v, int handle) {

            }

            @Override
            public void onTrigger(View v, int target) {
                // Gestures are ignored until the service is bound. The pad then stays visible, so
                // the user can swipe again.
                if (callService != null) {
                    if (target == 0) {
                        // Answering sets callStatus to 3. A later refreshUi then shows the
                        // in-progress layout, and onDestroy no longer records a missed call.
                        callService.createAnswer();
                        acceptHangupButton.setVisibility(View.VISIBLE);
                        callStatus = 3;
                    } else if (target == 2) {
                        callActive = false;
                        callService.hangUpCall();
                    }
                    // Any target, including ones other than 0 and 2, resets and hides the pad once
                    // the service is bound.
                    glowPadView.reset(true);
                    glowPadView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onGrabbedStateChange(View v, int handle) {

            }

            @Override
            public void onFinishFinalAnimation() {

            }

        });

        glowPadView.ping();

        // This static flag stays true while the call screen is up. Hangup, busy, permission
        // denial, the hangup button and onDestroy all clear it.
        callActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here pairs with the bind in onStart.
        if (mBound) {
            unbindService(serviceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("call_update_timer");
        filter.addAction("call_user_hangup");
        filter.addAction("call_user_busy");
        // The receiver is registered in onResume and unregistered in onPause. Timer, hangup and
        // busy broadcasts sent while the activity is paused are not seen here.
        registerReceiver(callEventReceiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
        super.onResume();
        refreshUi();
        // The proximity lock is enabled on every resume but disabled only in onDestroy.
        webRtcClient.enable();
        requestRecordAudioPermission();
    }

    @Override
    protected void onPause() {
        try {
            // The empty catch lets onPause run even when the receiver is not registered.
            unregisterReceiver(callEventReceiver);
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("call_status", callStatus);
    }

    @Override
    protected void onDestroy() {
        webRtcClient.disable();
        super.onDestroy();
        AppLog.debug("WSChannelRTCClient CallActivity onDestroy()");
        callActive = false;
        // The insert is posted to the main looper, so it runs after onDestroy has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // An incoming call that was never answered is stored as a missed call; a screen
                // made again after a configuration change still rings
                if (callStatus == 2 && !isChangingConfigurations()) {
                    // The cast keeps only the low 32 bits of the millisecond clock. The id
                    // therefore repeats every 2^32 ms, which is about 49.7 days.
                    String msgId = "" + Math.abs((int) System.currentTimeMillis());
                    long time = Math.abs(System.currentTimeMillis());
                    MessengerDatabase.getInstance().insertChat( userId,
                            "contactName", "contactDevice", msgId,
                            ChatActivity.Type.info.ordinal(), ChatBaseAdapter.RowType.INFO_TEXT_ROW.toString(),
                            ApplicationContext.getContext().getString(R.string.Missed_Call), MessageObject.MessageState.RECEIVED.ordinal(), "", "", "",
                            "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), "0.0",
                            "0.0", "stanza", "" + time, "" + time);

                }
            }
        });
        // The callback is detached so a late API result does not update views of a destroyed
        // activity.
        if (resultReceiver != null)
            resultReceiver.setCallback(null);

    }

    private void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                    SnackbarUtils.showLongSnackbar(this, getResources().getString(R.string.permission_record_audi));
                }
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        1);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 1: {
                // A cancelled request arrives with an empty array and is treated like a grant.
                // Only an explicit denial ends the call, and only when the service is bound.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (callService != null) {
                    callActive = false;
                    callService.hangUpCall();
                    finish();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    private BroadcastReceiver callEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if ("call_update_timer".equals(action)) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The label depends on the service's static connection flag, so the same
                        // timer tick shows either "in progress" or "reconnect".
                        if (CallService.callConnected)
                            callStatusView.setText(getString(R.string.call_in_progress));
                        else
                            callStatusView.setText(getString(R.string.reconnect));

                        timerView.setVisibility(View.VISIBLE);
                        timerView.setText(intent.getStringExtra("time"));
                    }
                });
            } else if ("call_user_hangup".equals(action)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callActive = false;
                        callStatusView.setText(getString(R.string.hangup));
                        // Finishing after a delay keeps the hangup or busy text on screen for
                        // about two seconds.
                        finishAfterDelay();
                    }
                });
            } else if ("call_user_busy".equals(action)) {
                // The hang-up broadcast of the teardown that follows would replace the busy text.
                unregisterReceiver(this);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callActive = false;
                        callStatusView.setText(getString(R.string.user_busy));
                        finishAfterDelay();
                    }
                });
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to CallService: cast the IBinder and get the
            // CallService instance
            CallServiceBinder binder = (CallServiceBinder) service;
            callService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    private ProximityWakeLock webRtcClient;

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to CallService
        Intent intent = new Intent(this, CallService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. callService stays null until
        // onServiceConnected runs, so the click and gesture handlers check it first.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {

        // The button hangs up outgoing and in-progress calls. A tap before the service is bound
        // does nothing.
        if (v == acceptHangupButton && callService != null) {
            callActive = false;
            callService.hangUpCall();
            finish();
        }

    }

    /**
     * This runs on every resume, so the user lookup and the layout for callStatus are rebuilt each
     * time.
     */
    private void refreshUi() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                UserModel model = MessengerDatabase.getInstance().getUserById(userId);

                if (model != null) {
                    // A null or empty short name falls back to the full name.
                    usernameView.setText(model.getName() == null || model.getName().equals("") ? model.getFullName() : model.getName());
                    phoneNumberView.setText(model.getMsisdn());
                    imageLoader.displayImage(model.getImage(), userImageView);
                } else {
                    // An unknown user triggers a remote lookup, and the result arrives in
                    // onReceiveResult. Until then, placeholder texts are shown.
                    APIService.start(CallActivity.this, userId, resultReceiver);
                    usernameView.setText(getString(R.string.unknown));
                    phoneNumberView.setText(getString(R.string.searching));
                }

                if (callStatus == 3) {
                    glowPadView.setVisibility(View.GONE);
                    acceptHangupButton.setVisibility(View.VISIBLE);
                    callStatusView.setText(getString(R.string.call_in_progress));
                } else if (callStatus == 2) {
                    glowPadView.setVisibility(View.VISIBLE);
                    acceptHangupButton.setVisibility(View.GONE);
                    callStatusView.setText(getString(R.string.incoming_call));
                } else {
                    glowPadView.setVisibility(View.GONE);
                    acceptHangupButton.setVisibility(View.VISIBLE);
                    callStatusView.setText(getString(R.string.outgoing_call));
                }
            }
        });
    }

    public void finishAfterDelay() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs on its own thread so the UI thread is not blocked during the
                    // delay.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                finish();
            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result codes are 0 for running, 1 for finished and 2 for error. Any other code is
        // ignored.
        switch (resultCode) {
            case 0: // running
                Toast.makeText(CallActivity.this, getString(R.string.searching), Toast.LENGTH_LONG).show();
                break;
            case 1: // finished
                String result = resultData.getString(Intent.EXTRA_TEXT);
                UserListResponse resourceList = new Gson().fromJson(result, UserListResponse.class);
                // Only the first result is shown. A null or empty list shows a toast instead.
                if (resourceList.getResults() != null && resourceList.getResults().size() > 0) {
                    usernameView.setText(resourceList.getResults().get(0).getName() == null || resourceList.getResults().get(0).getName().equals("") ? resourceList.getResults().get(0).getFullName() : resourceList.getResults().get(0).getName());
                    phoneNumberView.setText(resourceList.getResults().get(0).getMsisdn());
                    imageLoader.displayImage(resourceList.getResults().get(0).getImage(), userImageView);

                } else
                    Toast.makeText(CallActivity.this, getString(R.string.no_user_available), Toast.LENGTH_LONG).show();
                break;
            case 2: // error
                Toast.makeText(CallActivity.this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
