package com.evmevik.messenger.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmevik.messenger.model.ApiResponse;
import com.evmevik.messenger.model.Channel;
import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.RecentChannelIds;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    @Test
    public void signedInUserGetsChannelsTheAppModelsRead() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        FacebookLink page = new FacebookLink();
        page.setUserId(bob);
        page.setFacebookId("bobs.page");
        page.setIsPublic("1");
        api.call(bob, "requestChannel", page, StatusResponse.class);

        // as MainActivity.fetchChannels sends it and reads the reply (no quote stripping)
        RecentChannelIds ids = new RecentChannelIds();
        ids.setUserId(AppUtils.getPrefString(RuntimeEnvironment.getApplication(), "user_id"));
        ids.setLastCreatedId("0");
        ids.setLastJoinedId("0");
        ids.setLastRecommendedId("0");
        String key = AppUtils.getPrefString(RuntimeEnvironment.getApplication(), "key_enc_dec");
        Gson gson = new Gson();
        Response<String> response = ApiHelper.createApiEndpoint()
                .SelectChannels(AesCrypto.encrypt(key, AppUtils.stripQuotes(gson.toJson(ids)))).execute();

        assertEquals(200, response.code());
        ApiResponse reply = gson.fromJson(AesCrypto.decrypt(key, response.body()).trim(), ApiResponse.class);
        List<Channel> channels = gson.fromJson(AesCrypto.getJSONArray(reply.getResult(), "ChannelDTO").toString(),
                new TypeToken<List<Channel>>() {}.getType());
        assertEquals("0", reply.getStatusCode().getCode());
        assertEquals(1, channels.size());
        assertEquals("bobs.page", channels.get(0).getName());
        assertEquals(1, Integer.parseInt(reply.getIsRecommanded()));
        assertEquals(0, Integer.parseInt(reply.getIsCreated()));
        assertEquals(channels.get(0).getChannelId(), reply.getRecentChannelIds().getLastRecommendedId());
    }

    @Test
    public void handleErrorCodePassesSuccessAndShowsTheServersMessageOtherwise() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        FacebookLink page = new FacebookLink();
        page.setUserId(ana);
        page.setFacebookId("anas.page");
        page.setIsPublic("0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ApiHelper.handleErrorCode(activity, api.call(ana, "requestChannel", page, StatusResponse.class).getStatusCode()));
        assertFalse(ApiHelper.handleErrorCode(activity, api.call(ana, "requestChannel", page, StatusResponse.class).getStatusCode()));
        assertEquals("A channel for this page already exists", ShadowToast.getTextOfLatestToast());
    }
}
