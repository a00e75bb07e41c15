/*
 * Backs a RecyclerView of channels in which each Channel's getType() value picks one of four row
 * layouts: featured, followed, owned, or a create-channel entry. Rows open DetailedChannelActivity
 * or CreateChannelActivity. The join, leave and delete buttons build a request, serialise it with
 * Gson, encrypt it with a key from preferences and send it through the Retrofit endpoint. Replies
 * are decrypted with the same key. On a status code of "0" the adapter broadcasts
 * "action_get_channels" instead of editing its own list, so the rows change only once a receiver
 * for that action reloads them.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.channels.CreateChannelActivity;
import com.evmevik.messenger.channels.DetailedChannelActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.viewholders.CreateItemHolder;
import com.evmevik.messenger.viewholders.FeaturedChannelHolder;
import com.evmevik.messenger.viewholders.FollowingViewHolder;
import com.evmevik.messenger.viewholders.YoursViewHolder;
import com.evmevik.messenger.model.Channel;
import com.evmevik.messenger.model.ChannelSubscription;
import com.evmevik.messenger.model.JoinChannelRequest;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller, not copied, and positions index straight into it; a null list shows
	 * as no rows.
	 */
	private List<Channel> channels;
	Activity activity;

	/**
	 * Built once in the constructor and reused for every join, leave and delete request.
	 */
	MyApiEndpointInterface apiService;
	/**
	 * Holds only the most recently sent request; each new join, leave or delete call replaces it.
	 */
	Call<String> pendingCall;

	public ChannelAdapter(Activity activity, List<Channel> channels) {
		super();
		this.channels = channels;
		this.activity = activity;

		apiService = ApiHelper.createApiEndpoint();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {

			case 1:
				viewHolder = FeaturedChannelHolder.create(inflater.inflate(R.layout.featured_item, parent, false), activity);
				break;

			case 2:
				viewHolder = FollowingViewHolder.create(inflater.inflate(R.layout.following_item, parent, false), activity);
				break;

			case 3:
				viewHolder = YoursViewHolder.create(inflater.inflate(R.layout.yours_item, parent, false), activity);
				break;

			case 4:
				viewHolder = CreateItemHolder.create(inflater.inflate(R.layout.create_yours_item, parent, false), activity);
				break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Switches on the holder's own view type, which is the type onCreateViewHolder built it
		// for, so each cast matches its holder class; type 4 reads no channel fields.
		switch (holder.getItemViewType()) {

			case 1:
				bindFeaturedHolder((FeaturedChannelHolder) holder, channels.get(position));
				break;

			case 2:
				bindFollowingHolder((FollowingViewHolder) holder, channels.get(position));
				break;

			case 3:
				bindYoursHolder((YoursViewHolder) holder, channels.get(position));
				break;

			case 4:
				bindCreateChannelHolder((CreateItemHolder) holder);
				break;
		}
	}

	/**
	 * The create entry carries no channel data; a tap only starts CreateChannelActivity.
	 */
	protected void bindCreateChannelHolder(CreateItemHolder holder) {
		holder.createLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, CreateChannelActivity.class));
			}
		});
	}

	protected void bindFeaturedHolder(FeaturedChannelHolder holder, final Channel channel) {
		// A 17-character name is drawn at 12sp; a name of 16 characters or fewer gets no size
		// change here.
		if (channel.getName().length() > 16)
			holder.featuredTitle.setTextSize(12);
		holder.featuredImage.setImageURI(Uri.parse(channel.getImage()));

		holder.featuredTitle.setText(channel.getName());
		// The count is compared as a string, so only exactly "1" switches the label to the
		// singular member string.
		if (channel.getNumberOfSubscription().equals("1"))
			holder.featuredMembers.setText(activity.getString(R.string._member));

		holder.featuredMemberCount.setText(channel.getNumberOfSubscription());

		holder.memberButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Joining sends at once with no confirmation, while leaving from a followed row
				// goes through showUnjoinDialog first.
				sendJoinRequest(channel.getChannelId(), true);

			}
		});

		holder.featuredLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DetailedChannelActivity.class);
				intent.putExtra("channel_id", channel.getChannelId());
				intent.putExtra("channel_title", channel.getName());
				// channel_type is 1 for featured rows, 2 for followed rows and 3 for owned rows,
				// matching each row's view type.
				intent.putExtra("channel_type", 1);
				activity.startActivity(intent);
			}
		});
	}

	protected void bindFollowingHolder(FollowingViewHolder holder, final Channel channel) {
		if (channel.getName().length() > 16)
			holder.title.setTextSize(12);
		holder.memberButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving asks for confirmation before sending the request with isJoin false.
				showUnjoinDialog(channel.getChannelId());

			}
		});
		holder.image.setImageURI(Uri.parse(channel.getImage()));

		holder.title.setText(channel.getName());
		holder.memberCount.setText(channel.getNumberOfSubscription());

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DetailedChannelActivity.class);
				intent.putExtra("channel_id", channel.getChannelId());
				intent.putExtra("channel_title", channel.getName());
				intent.putExtra("channel_type", 2);
				activity.startActivity(intent);
			}
		});

	}

	protected void bindYoursHolder(YoursViewHolder holder, final Channel channel) {
		if (channel.getName().length() > 16)
			holder.title.setTextSize(12);
		holder.image.setImageURI(Uri.parse(channel.getImage()));

		holder.title.setText(channel.getName());
		holder.memberCount.setText(channel.getNumberOfSubscription());

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The id is turned into a string and sent to the delete request together with the
				// channel's current state.
				showDeleteDialog(channel.getChannelId() + "", channel.getChannelState());

			}
		});

		// Made visible first so that a recycled holder whose label was hidden for state "0" shows
		// it again for states "1" to "3".
		holder.statusLabel.setVisibility(View.VISIBLE);
		// States are compared as strings: "0" is the only state with no label, and "1", "2" and
		// "3" each map to their own message string.
		switch (channel.getChannelState()) {

			case "0":
				holder.statusLabel.setVisibility(View.GONE);
				break;

			case "1":
				holder.statusLabel.setText(activity.getString(R.string.channel_not_ready));
				break;

			case "2":
				holder.statusLabel.setText(activity.getString(R.string.channel_waiting_billing));
				break;

			case "3":
				holder.statusLabel.setText(activity.getString(R.string.channel_rejected));
				break;
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only state "0" opens the detail screen; for "1", "2" and "3" the same message as
				// the label appears as an error snackbar and nothing opens.
				if (channel.getChannelState().equals("0")) {
					Intent intent = new Intent(activity, DetailedChannelActivity.class);
					intent.putExtra("channel_id", channel.getChannelId());
					intent.putExtra("channel_title", channel.getName());
					intent.putExtra("channel_state", channel.getChannelState());
					// Owned channels pass their state along with type 3.
					intent.putExtra("channel_type", 3);
					activity.startActivity(intent);
				}
				else
					switch (channel.getChannelState()) {

						case "1":
							SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.channel_not_ready));
							break;

						case "2":
							SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.channel_waiting_billing));
							break;

						case "3":
							SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.channel_rejected));
							break;
					}
			}
		});
	}

	@Override
	public int getItemCount() {
		return getChannelCount();
	}

	public int getChannelCount() {
		// A null list counts as zero rows, so the RecyclerView asks for no view types or bindings.
		return (channels == null) ? 0 : channels.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the channel's own type field unchanged, so each list entry decides its own
		// layout.
		return channels.get(position).getType();
	}

	/**
	 * Sends a join when isJoin is true and a leave when it is false, encoded as "1" or "0"; the
	 * request also carries the user_id stored in preferences.
	 */
	public void sendJoinRequest(final String channelId, boolean isJoin) {

		JoinChannelRequest request = new JoinChannelRequest();
		request.setUserId(AppUtils.getPrefString(activity, "user_id"));
		request.setChannelId(channelId);
		if (isJoin)
			request.setIsJoin("1");
		else
			request.setIsJoin("0");

		// The same key encrypts this request and decrypts its reply, so it is read once and
		// captured by the callback.
		final String key = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
		final Gson gson = new Gson();
		String data = gson.toJson(request).toString();

		// Gson output goes through AppUtils.stripQuotes before encryption, and the reply body goes
		// through the same helper before decryption.
		data = AppUtils.stripQuotes(data);

		try {
			String encrypted = AesCrypto.encrypt(key, data);

			// enqueue runs the call asynchronously; Retrofit on Android delivers onResponse and
			// onFailure on the main thread, where the snackbar and broadcast calls run.
			pendingCall = apiService.joinChannel(encrypted);

			pendingCall.enqueue(new Callback<String>() {

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					StatusResponse res = null;
					// Only an HTTP 200 body is decrypted; any other HTTP code shows the generic
					// error snackbar without reading the body.
					if (response.code() == 200) {
						String encryptedResponse = response.body();

						try {
							encryptedResponse = AppUtils.stripQuotes(encryptedResponse);
							String json = AesCrypto.decrypt(key, encryptedResponse);
							res = gson.fromJson(json, StatusResponse.class);

							// Status code "0" broadcasts "action_get_channels" for a receiver to
							// reload the channels, leaving this adapter's list untouched; any
							// other code goes to ApiHelper.handleErrorCode.
							if (res.getStatusCode().getCode().equals("0")) {
								activity.sendBroadcast(new Intent("action_get_channels"));
							}
							else {
								ApiHelper.handleErrorCode(activity, res.getStatusCode());
							}
						}
						catch (Exception e1) {
							// A reply that fails to decrypt or parse is only logged, so the user
							// sees no message.
							e1.printStackTrace();
						}
					}
					else {
						SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.error_occured));
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					// Reached when no HTTP response arrived at all, which is shown as a connection
					// error.
					SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.internet_cnx_error));
				}
			});
		}
		catch (Exception e) {
			// If encryption throws, nothing is sent and the failure is only logged.
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is not cancelable, so only Yes or No closes it; No just dismisses it, and Yes
	 * sends the leave request.
	 */
	void showUnjoinDialog(final String channelId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.are_you_sure_unjoin)).setCancelable(false)
				.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendJoinRequest(channelId, false);
					}
				}).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Follows the same encrypt, send, decrypt and status-check path as sendJoinRequest, but sends
	 * the channel id and its current state to the delete endpoint, with no user id.
	 */
	public void deleteChannel(String channelId, String channelState) {
		ChannelSubscription request = new ChannelSubscription();
		request.setChannelId(channelId);
		request.setChannelState(channelState);

		final String key = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
		final Gson gson = new Gson();
		String data = gson.toJson(request).toString();

		data = AppUtils.stripQuotes(data);

		try {
			final String encrypted = AesCrypto.encrypt(key, data);

			pendingCall = apiService.deleteChannel(encrypted);

			pendingCall.enqueue(new Callback<String>() {

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					StatusResponse res;
					if (response.code() == 200) {
						String encryptedResponse = response.body();

						try {
							encryptedResponse = AppUtils.stripQuotes(encryptedResponse);
							String json = AesCrypto.decrypt(key, encryptedResponse);
							res = gson.fromJson(json, StatusResponse.class);

							if (res.getStatusCode().getCode().equals("0")) {
								activity.sendBroadcast(new Intent("action_get_channels"));
							}
							else {
								ApiHelper.handleErrorCode(activity, res.getStatusCode());
							}
						}
						catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					else {
						SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.error_occured));
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.internet_cnx_error));
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the leave dialog, this one is cancelable, so back or an outside tap dismisses it
	 * without deleting; only the delete button calls deleteChannel.
	 */
	void showDeleteDialog(final String channelId, final String channelState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.are_you_sure_delete_channel)).setCancelable(true)
				.setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteChannel(channelId, channelState);
					}
				}).setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
