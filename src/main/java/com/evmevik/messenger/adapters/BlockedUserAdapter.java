/*
 * Shows a list of users in a RecyclerView, drawing each row's avatar, name and id, and lets the
 * user open a profile or lift a block. onBindViewHolder fills a UserRowViewHolder for each
 * position and wires two listeners: a row tap opens ProfileActivity when online, and the block
 * icon opens a confirmation dialog. Confirming runs toggleBlock, which encrypts a JSON request,
 * sends it through Retrofit, then decrypts and parses the reply. When the reply's code is "0", it
 * updates the local user table through setBlockedInDb, then the model and the list. The users list
 * is stored by reference, so removals here also change the caller's list.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.BlockUserRequest;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.ui.BlockedUsersActivity;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.utils.TextDrawableFactory;
import com.evmevik.messenger.viewholders.UserRowViewHolder;
import com.evmevik.messenger.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<UserModel> users;
    private TextDrawableFactory drawableFactory;
    MyApiEndpointInterface apiService;
    /**
     * Set by toggleBlock to the last enqueued block call; each later toggle overwrites it.
     */
    Call<String> pendingCall;

    public BlockedUserAdapter(Activity activity, List<UserModel> users) {
        this.activity = activity;
        this.users = users;
        // One factory, built from the activity, makes the letter placeholder for every row.
        drawableFactory = new TextDrawableFactory(activity);
        // One endpoint per adapter, reused by every toggleBlock request.
        apiService = ApiHelper.createApiEndpoint();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_user_row, parent, false);
        UserRowViewHolder holder = UserRowViewHolder.create(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final UserRowViewHolder rowHolder = (UserRowViewHolder) holder;
        Uri imgUri = Uri.parse(users.get(position).getImage());
        String name;
        // getName is used only when it is longer than one character: "Jo" is kept, while "J" or
        // null falls back to getFullName.
        if (users.get(position).getName() != null && users.get(position).getName().length() > 1) {
            name = users.get(position).getName();
        } else
            name = users.get(position).getFullName();
        TextDrawable drawable;
        // The placeholder is the upper-cased first character, so "maria" gives "M". A null or
        // one-character name gets "." instead.
        if (name != null && name.length() > 1) {
            drawable = drawableFactory.createBorderedRoundTextDrawable(("" + name.charAt(0)).toUpperCase());
            drawable.setPadding(1, 1, 1, 1);
        } else {
            drawable = drawableFactory.createBorderedRoundTextDrawable(".");
            drawable.setPadding(1, 1, 1, 1);
        }
        // The placeholder stays in the Fresco hierarchy and shows until the image at imgUri is
        // loaded.
        if (drawable != null)
            rowHolder.userImage.getHierarchy().setPlaceholderImage(drawable,
                    ScalingUtils.ScaleType.CENTER_CROP);
        rowHolder.userImage.setImageURI(imgUri);
        rowHolder.userName.setText(name);
        rowHolder.userId.setText(Integer.toString(users.get(position).getUserId()));
        // getBlocked is checked for null before being compared with 1, so a missing value hides
        // the icon instead of failing on unboxing. Only the value 1 shows the icon. Because rows
        // are recycled, the GONE branches hide an icon that an earlier binding made visible.
        if (users.get(position).getBlocked() != null) {
            if (users.get(position).getBlocked() == 1) {
                rowHolder.blockIcon.setVisibility(View.VISIBLE);
                rowHolder.blockIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmToggleBlock(users.get(position), rowHolder);
                    }
                });
            } else
                rowHolder.blockIcon.setVisibility(View.GONE);
        } else
            rowHolder.blockIcon.setVisibility(View.GONE);
        // A row tap opens the profile only while NetworkChecker reports a connection; otherwise it
        // shows a no-connection snackbar and does nothing else.
        rowHolder.userRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker checker = new NetworkChecker(activity);
                if (checker.isConnected()) {

                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER);
                    // Both the position and the user id travel as strings, not ints.
                    intent.putExtra(ProfileActivity.EXTRA_USER_POSITION, Integer.toString(position));
                    intent.putExtra(ProfileActivity.EXTRA_USER_ID, String.valueOf(users.get(position).getUserId()));
                    // The whole model goes as a Parcelable only when getNotificationStatus is not
                    // 1; otherwise ProfileActivity gets just the id and the position.
                    if (users.get(position).getNotificationStatus() != 1)
                        intent.putExtra(ProfileActivity.EXTRA_USER, (Parcelable) users.get(position));
                    // The result is delivered to the hosting activity's onActivityResult, not to
                    // this adapter.
                    activity.startActivityForResult(intent, 8);
                } else {
                    SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.no_connection));

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The message depends on the current state: 0 picks the block text, and any other value picks
     * the unblock text. Cancel only closes the dialog, and OK passes the same model and holder to
     * toggleBlock. The block icon that calls this appears only for blocked == 1, so getBlocked is
     * non-null here.
     */
    public void confirmToggleBlock(final UserModel model,final UserRowViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage((model.getBlocked() == 0) ? activity.getString(R.string.block_user_text) : activity.getString(R.string.unblock_user_text));

        builder.setCancelable(true)
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //no-op
                    }
                })
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        toggleBlock(model,holder);
                    }
                })
        ;
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the request from the target's user id, the own id read from the "myProfile"
     * preference object, and a flipped flag: 0 gives "1", and any other value gives "0".
     */
    public void toggleBlock(final UserModel model,final UserRowViewHolder holder) {
        AccountConfig mAccountConfig = (AccountConfig) AppUtils.getPrefObject("myProfile", activity, AccountConfig.class);
        final BlockUserRequest request = new BlockUserRequest();
        request.setBlockedUserId(Integer.toString(model.getUserId()));
        request.setUserId(mAccountConfig.getIdUser());
        request.setBlock((model.getBlocked() == 0) ? "1" : "0");

        // The same key encrypts the request and decrypts the reply.
        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();
        final String jsonStr = AppUtils.stripQuotes(gson.toJson(request).toString());

        String encRequest;
        try {
            encRequest = AesCrypto.encrypt(encKey, jsonStr);
            pendingCall = apiService.BlockUser( encRequest);
            // enqueue returns at once. Retrofit on Android delivers the callbacks on the main
            // thread, so onResponse can touch views directly.
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    int status = response.code();
                    // Only HTTP 200 is handled; other statuses, and onFailure, leave the model,
                    // the list and the database as they were.
                    if (status == 200) {
                        String enc = response.body();
                        try {
                            // The body has its quotes stripped, is decrypted, then parsed into
                            // StatusResponse. An exception at any of these steps is printed, and
                            // nothing is updated.
                            enc = AppUtils.stripQuotes(enc);
                            String res = AesCrypto.decrypt(encKey, enc);
                            StatusResponse statusResponse = gson.fromJson(res, StatusResponse.class);
                            // Code "0" means success, and the steps run in order: database row,
                            // icon, list entry, model, redraw. Any other code goes to
                            // ApiHelper.handleErrorCode.
                            if (statusResponse.getStatusCode().getCode().equals("0")) {
                                setBlockedInDb(model.getUserId().toString(),0);
                                holder.blockIcon.setVisibility(View.GONE);
                                // Only inside BlockedUsersActivity is the row removed from the
                                // list, and once the list is empty that activity shows its empty
                                // view. Elsewhere the row stays with its icon hidden.
                                if(activity instanceof BlockedUsersActivity) {
                                    users.remove(holder.getPosition());
                                    if(users.size()==0) {
                                        ((BlockedUsersActivity)activity).showEmptyView();
                                    }
                                }
                                model.setBlocked(0);
                                // Rebinds every row, so positions shift after the removal above.
                                notifyDataSetChanged();
                            } else {

                                ApiHelper.handleErrorCode(activity, statusResponse.getStatusCode());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            // A failure while encrypting or creating the call is printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Finds the local primary key _id for the given user_id, then sets user_isblocked on the row
     * URI CONTENT_URI/<_id> through a one-operation batch. With a null cursor, no match, or an _id
     * of 0, nothing is written.
     */
    public void setBlockedInDb( String id, int status) {
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Cursor cursor = activity.getContentResolver().query(uri, null, "user_id = ?", new String[]{id}, null);
        int user_pk = 0;
        if (cursor != null) {
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                user_pk = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            // The cursor is closed before the batch runs, even when no row matched.
            cursor.close();
            if (user_pk != 0) {
                ops.add(ContentProviderOperation
                        .newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(user_pk)).build())
                        .withValue("user_isblocked", status)
                        .build());
                try {
                    // The batch is applied under the given authority; its errors are printed, not
                    // rethrown.
                    activity.getContentResolver().applyBatch("com.evmevik.messenger", ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
