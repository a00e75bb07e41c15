/*
 * Shows one channel's feed in a scrolling list that pages through results, loaded from an
 * encrypted API. onCreate reads the channel id, type and title from the launching intent, wires
 * the RecyclerView and its toolbar fade listener, then calls loadChannel for the first page. Each
 * reply is decrypted and parsed. On the first page it adds the header item, builds the adapter and
 * attaches the pagination listener. Later pages only append feed items. The items list, lastItemId
 * and moreAvailable are shared between the network callback and the scroll listeners, and they
 * carry the paging cursor from one request to the next.
 */
package com.evmevik.messenger.channels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.adapters.ChannelFeedAdapter;
import com.evmevik.messenger.adapters.EndlessRecyclerOnScrollListener;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.ChannelDetails;
import com.evmevik.messenger.model.ChannelFeedResponse;
import com.evmevik.messenger.model.Feed;
import com.evmevik.messenger.model.FeedRequest;
import com.evmevik.messenger.model.ListItem;
import com.evmevik.messenger.model.MultiFieldRecord;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailedChannelActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView backButton,detailBackground;
    TextView titleView;

    LinearLayoutManager layoutManager;
    List<ListItem> items = new ArrayList<>();

    ChannelFeedAdapter adapter;

    MyApiEndpointInterface apiInterface;
    /**
     * Holds the most recently created request, replaced on every loadChannel call.
     */
    Call<String> channelCall;

    int channelType = 0, channelId = 0;
    /**
     * headerId is only set by addHeader, which runs before setupAdapter, so the adapter gets it
     * when the first page has channel details.
     */
    String headerId, channelTitle = "";

    /**
     * lastItemId is the feed number of the last loaded feed and is sent as the cursor for the next
     * page; moreAvailable stays null until the first successful reply.
     */
    String moreAvailable, lastItemId = "0";

    /**
     * Running alpha of the toolbar background image, kept between 0 and 1 by the scroll listener.
     */
    float toolbarAlpha = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_channel);

        // set details in views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A single space replaces the default action bar title, so the activity label is not
        // shown.
        getSupportActionBar().setTitle(" ");

        titleView = (TextView)toolbar.findViewById(R.id.title);
        detailBackground = (ImageView)toolbar.findViewById(R.id.toolbar_detail_background);
        backButton = (ImageView)toolbar.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get values from intent (channel_id, channel_type, channel_title)
        Intent intent = getIntent();
        // If channel_id is missing or not numeric, parseInt throws, channelId stays 0 and
        // channelTitle is never read, so it keeps its empty default.
        try {
            channelType = intent.getIntExtra("channel_type",0);
            channelId = Integer.parseInt(intent.getStringExtra("channel_id"));
            channelTitle = intent.getStringExtra("channel_title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        layoutManager = new LinearLayoutManager(this);

        // setup recyclerview, layout manager & scroll listener
        getRecyclerView().setHasFixedSize(true);
        getRecyclerView().setLayoutManager(layoutManager);
        // The fade listener is attached here, before any data loads; the pagination listener is
        // added only once the adapter exists.
        addToolbarScrollListener();

        // create api endpoint
        apiInterface = ApiHelper.createApiEndpoint();

        // load channel props
        loadChannel(Integer.toString(channelId),lastItemId,false);
    }

    public void setupAdapter()
    {
        adapter = new ChannelFeedAdapter(this,items,channelType,channelId,headerId);
        getRecyclerView().setAdapter(adapter);
        adapter.notifyDataSetChanged();

        addPaginationListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu items are inflated; returning true still lets the menu be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bp = false;
        // Only the home item is handled; any other id returns false so the framework can process
        // it.
        switch (item.getItemId())
        {
            // back button listener
            case android.R.id.home:
                onBackPressed();
                bp = true;break;
        }

        return bp;
    }


    // getters
    // -----------------------------

    public RecyclerView getRecyclerView()
    {
        // Looks the view up on every call instead of caching it.
        return (RecyclerView)findViewById(R.id.detailed_rv);
    }

    // API
    // -----------------------------

    public void loadChannel(String channelId,String lastItemId, final boolean isLoadMore)
    {
        // create request
        FeedRequest channelFeedRequest = new FeedRequest();
        channelFeedRequest.setChannelId(channelId);
        channelFeedRequest.setLastFeedNumber(lastItemId);

        // The request carries the channel id, the last feed number seen and the stored user id,
        // serialized to JSON with Gson.
        String userId = AppUtils.getPrefString(this,"user_id");
        channelFeedRequest.setUserId(userId);

        // The same stored key encrypts this request and decrypts its reply, so it is captured as
        // final for the callback.
        final String key = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

        final Gson gson = new Gson();
        String details = gson.toJson(channelFeedRequest);
        details = details.toString();

        // The request path is stripQuotes, then encrypt; the reply path reverses it: stripQuotes,
        // decrypt, then parse.
        details = AppUtils.stripQuotes(details);

        try
        {
            String encryptedString = AesCrypto.encrypt(key, details);
            channelCall = apiInterface.detailedChannel(encryptedString);

            // perform call asynchronously
            channelCall.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Only HTTP 200 is decoded; any other status shows a generic error snackbar.
                    // Decrypt or parse exceptions inside are caught and only printed, so the user
                    // sees nothing.
                    if(response.code() == 200)
                    {
                        String responseString = response.body();
                        try
                        {
                            responseString = AppUtils.stripQuotes(responseString);
                            responseString = AesCrypto.decrypt(key, responseString);
                            final ChannelFeedResponse channelFeedResponse = gson.fromJson(responseString, ChannelFeedResponse.class);

                            // A status code of "0" is the success path; every other code is passed
                            // to ApiHelper.handleErrorCode.
                            if(channelFeedResponse.getStatusCode().getCode().equals("0"))
                            {
                                moreAvailable = channelFeedResponse.getIsLoadMore();

                                // A load-more reply only appends feeds. An empty page changes
                                // neither lastItemId nor the list.
                                if(isLoadMore)
                                {
                                    if (channelFeedResponse.getFeeds().size() > 0) {
                                        // The cursor advances to the last feed's number. For
                                        // example, a page ending with feed number 57 makes the
                                        // next request send "57".
                                        DetailedChannelActivity.this.lastItemId = channelFeedResponse.getFeeds().get(channelFeedResponse.getFeeds().size() - 1).getFeedNumber() + "";

                                        addVideos(channelFeedResponse.getFeeds(), channelFeedResponse.getChannelDetails());
                                    }
                                }
                                else {
                                    // The first page puts the header at index 0 before the adapter
                                    // is built, so the adapter sees it as its first item.
                                    if (channelFeedResponse.getChannelDetails() != null) {
                                        addHeader(channelFeedResponse.getChannelDetails());
                                    }
                                    setupAdapter();
                                    if (channelFeedResponse.getFeeds().size() > 0) {
                                        DetailedChannelActivity.this.lastItemId = channelFeedResponse.getFeeds().get(channelFeedResponse.getFeeds().size() - 1).getFeedNumber() + "";
                                        addVideos(channelFeedResponse.getFeeds(), channelFeedResponse.getChannelDetails());
                                    } else {
                                        // If the list holds at most the header, an item of view
                                        // type 11 with no data is appended once.
                                        if (items.size() <= 1) {
                                            items.add(new ListItem(11, null, 0, 0, 0, 0, null, null, null,null,null));
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            else
                            {
                                ApiHelper.handleErrorCode(DetailedChannelActivity.this,channelFeedResponse.getStatusCode());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        SnackbarUtils.showErrorSnackbar(DetailedChannelActivity.this,getResources().getString(R.string.error_occured));
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // Transport failures such as no connection get their own message, distinct
                    // from the non-200 case.
                    SnackbarUtils.showErrorSnackbar(DetailedChannelActivity.this,getResources().getString(R.string.internet_cnx_error));

                }
            });
        }

        catch (Exception e)
        {
            // If encryption or call creation throws, no request is sent and nothing is shown to
            // the user.
            e.printStackTrace();
        }
    }

    // ADD ITEMS
    // -----------------------------

    public void addHeader(ChannelDetails channelDetails)
    {
        headerId = channelDetails.getChannelStatus();
        // The header is a view type 6 item. Its MultiFieldRecord carries the channel image,
        // subscription count, title and description, with empty strings in the other slots.
        items.add(0,new ListItem(6,null,0,0,0,0,null,null,null,null, new MultiFieldRecord(channelDetails.getImage(),"","","","","",channelDetails.getNumberOfSubscription(),channelDetails.getTitle(),"",channelDetails.getDescription())));
    }

    public void addVideos(List<Feed> feedList, ChannelDetails channelDetails)
    {
        for(Feed feed : feedList)
        {
            // The view type is the feed's media type. Each feed is rebuilt with the channel's
            // title and image taken from channelDetails (the title from the intent when a reply has none).
            items.add(new ListItem(feed.getMediaType().intValue(),null,0,0,0,0,null,null,null,null, new Feed(feed.getFeedNumber(),feed.getFacebookFeedId(),feed.getChannelId(),feed.getDescription(),channelDetails == null ? channelTitle : channelDetails.getTitle(),feed.getFeedImage(),channelDetails == null ? "" : channelDetails.getImage(),feed.getMediaType(),feed.getURL(),feed.getCreated(),feed.getIsActive(),feed.getWidth(),feed.getHeight(),"")));
        }
        // One full refresh after the whole batch rather than one per feed.
        adapter.notifyDataSetChanged();
    }

    // LISTENER
    // ---------------------------------

    public void addPaginationListener()
    {
        getRecyclerView().addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                // Pages are requested only while the last reply reported "1" for load-more. The
                // page number the listener supplies is ignored, because lastItemId is the real
                // cursor.
                if(moreAvailable.equals("1"))
                    loadChannel(Integer.toString(channelId),lastItemId,true);
            }
        });
    }

    public void addToolbarScrollListener()
    {

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // The first attached child's adapter position tells whether the header row is
                // still at the top; alpha only changes while it is.
                View view = recyclerView.getChildAt(0);

                int pos = recyclerView.getChildAdapterPosition(view);

                // fade the toolbar background while the header is on screen
                if(pos == 0)
                {
                    // dy is an int, so the division truncates toward zero. dy=21 gives
                    // (21-1)/10=2, plus 0.05 is 2.05, so alpha rises by 0.033*2.05, about 0.068.
                    // dy=-11 gives -12/10=-1, minus 0.05 is -1.05, so alpha drops by about 0.035.
                    // dy=5 gives 0, so only the 0.05 nudge applies.
                    double newOffset = (dy * 1 - 1)/10;
                    if(dy < 0)
                        newOffset = newOffset + -0.05;
                    else
                        newOffset = newOffset + 0.05;

                    toolbarAlpha += 0.033 * newOffset;

                    // Clamping keeps the value within the 0 to 1 range that setAlpha expects,
                    // however far the user scrolls.
                    if(toolbarAlpha > 1)
                        toolbarAlpha = 1;
                    else if(toolbarAlpha < 0)
                        toolbarAlpha = 0;

                    detailBackground.setAlpha(toolbarAlpha);
                }
            }
        });
    }
}
