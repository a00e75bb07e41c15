/*
 * Lets the user pick a recent chat as the target for either forwarded messages or a file shared
 * from another app, then opens the chat screen with that payload. onCreate first inspects an
 * ACTION_SEND intent to record the shared file path and a media type, then reads the forwarded
 * MessageObject list and builds a tab pager of recent-chat lists. A list tap calls
 * showForwardDialog, whose confirm button decides between the two payloads from the media type
 * recorded earlier, so handleSendIntent must run before any dialog is shown.
 */
package com.evmevik.messenger.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.widget.SlidingTabLayout;

import java.util.ArrayList;

public class ForwardActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ViewPager mPager;
    private ForwardFragmentAdapter pagerAdapter;
    Intent intent;
    String action;
    String type;
    ArrayList<MessageObject>items;
    public static String EXTRA_FORWARDS_ITEMS = "BUNDLE_FORWARDS_ITEMS";
    public static String EXTRA_SHARE_ITEM = "BUNDLE_SHARE_ITEM";
    public static String EXTRA_FORWARDS_NAME = "BUNDLE_FORWARDS_NAME";
    public static String EXTRA_FORWARDS_ID = "BUNDLE_FORWARDS_ID";
    SlidingTabLayout tabLayout;
    /**
     * Initial value acts as a marker: it stays unchanged unless handleSendIntent recognises a file
     * extension, and showForwardDialog compares against it to choose between forwarding items and
     * sending the shared file.
     */
    String mediaType = "123456789";
    String sharedFilePath = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) behaves like Back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        intent = getIntent();
        action = intent.getAction();
        type = intent.getType();

        // Only a send intent that carries a MIME type is inspected; any other start leaves
        // mediaType and sharedFilePath at their initial values.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
           handleSendIntent(intent);
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        Bundle bundle = getIntent().getExtras();
        // Forwarded messages arrive as a parcelable list under EXTRA_FORWARDS_ITEMS; they are kept
        // here and only used later by the confirm button of showForwardDialog.
        items = bundle.getParcelableArrayList(EXTRA_FORWARDS_ITEMS);

        pagerAdapter = new ForwardFragmentAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(pagerAdapter);
        mPager.setAnimationCacheEnabled(true);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        // The tab indicator uses the same white colour for every position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int arg0) {
                return getResources().getColor(R.color.white);
            }

        });
        tabLayout.setCustomTabView(R.layout.custom_tab, 0);
        tabLayout.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    public void handleSendIntent(Intent intent ){

        // Without an EXTRA_STREAM Uri nothing is recorded, so the later dialog falls back to
        // forwarding items.
        Uri sharedFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedFileUri != null) {
            sharedFilePath = getRealPathFromUri(sharedFileUri);

            // The file name is the last path segment, e.g. "/sdcard/DCIM/photo.JPG" gives
            // "photo.JPG"; the text after the last piece returned by the splitter is then treated
            // as the extension.
            String[] stringsplit = sharedFilePath.split("/");
            String file = stringsplit[stringsplit.length-1];
            String []fileType = StringSplitter.split(file, ".");
            String fud = fileType[fileType.length-1];

            // Extensions are compared ignoring case, so "JPG", "jpg" and "Jpg" all select image;
            // an extension in none of the three groups leaves mediaType at its marker value.
            if(fud.equalsIgnoreCase("jpeg") || fud.equalsIgnoreCase("jpg")
                    || fud.equalsIgnoreCase("bmp") || fud.equalsIgnoreCase("tiff") || fud.equalsIgnoreCase("PNG")
                    || fud.equalsIgnoreCase("TGA") || fud.equalsIgnoreCase("GIF")){
                mediaType = "image";
            }else if(fud.equalsIgnoreCase("mjpg") || fud.equalsIgnoreCase("avi") ||
                    fud.equalsIgnoreCase("mp4") || fud.equalsIgnoreCase("3gp") ||
                    fud.equalsIgnoreCase("mkv") || fud.equalsIgnoreCase("wmv") || fud.equalsIgnoreCase("flv")){
                mediaType = "video";
            }else if(fud.equalsIgnoreCase("mp3") || fud.equalsIgnoreCase("wav") ||
                    fud.equalsIgnoreCase("wma")  || fud.equalsIgnoreCase("raw") || fud.equalsIgnoreCase("midi") ||
                    fud.equalsIgnoreCase("ogg") || fud.equalsIgnoreCase("aiff")){
                mediaType = "audio";
            }

        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column and falls back to
     * the Uri's own path when there is no cursor, no such column, no row or a null value.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Computed before the query so every fallback branch can return it; a Uri without a path
        // yields an empty string.
        String uriPath = contentUri.getPath() != null ? contentUri.getPath() : "";
        cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return uriPath;
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex returns -1 for a missing column, and moveToFirst fails on an empty
        // result; both cases use the fallback path.
        if (column_index < 0 || !cursor.moveToFirst())
            return uriPath;
        String path = cursor.getString(column_index);
        return path != null ? path : uriPath;
    }


    public void showForwardDialog(final Activity activity, String title, final String contactId, final String contactName, final String contactThumbUrl,
                                  final String appId, final String contactMo, final String xmppServer, final String voipServers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // A title is set only when it has more than one non-blank character, so the empty title
        // passed by the list fragment leaves the dialog untitled.
        if (title.trim().length() > 1)
            builder.setTitle(title);
        builder.setMessage(activity.getResources().getString(R.string.forward_question) +
                contactName + activity.getResources().getString(R.string.forward_end_question))
                .setCancelable(true)
                .setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent intent = new Intent(activity, ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        final Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_CONTACT_ID", contactId);
                        bundle.putString("BUNDLE_CONTACT_NAME", contactName);
                        bundle.putString("BUNDLE_CONTACT_THUMB_URL", contactThumbUrl);
                        bundle.putString("contact-mo", contactMo);
                        bundle.putString("xmpp-server", xmppServer);
                        bundle.putString("voip-servers",voipServers);
                        // While mediaType still holds its marker value the forwarded message list
                        // is sent; otherwise a one-element list describing the shared file and its
                        // media type goes under EXTRA_SHARE_ITEM instead.
                        if(mediaType.equals("123456789")){
                            bundle.putParcelableArrayList("BUNDLE_FORWARDS_ITEMS", items);
                        }else{
                            ArrayList<ChatActivity.FileProperties>fileNames = new ArrayList<>();
                            fileNames.add(new ChatActivity.FileProperties(sharedFilePath, mediaType));

                            bundle.putSerializable(EXTRA_SHARE_ITEM, fileNames);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing this screen after launching the chat keeps the picker off the
                        // back stack; FLAG_ACTIVITY_CLEAR_TOP also brings an existing chat screen
                        // to the front instead of stacking another.
                        ForwardActivity.this.finish();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
