/*
 * Checks ApiHelper.handleErrorCode against real replies from the API server rule: the same channel
 * request is sent twice for one page, the first accepted and the second refused as a duplicate. A
 * true result means success; a false one must come with a toast carrying the server's own message.
 */
package com.evmevik.messenger.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    @Test
    public void handleErrorCodePassesSuccessAndShowsTheServersMessageOtherwise() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        FacebookLink page = new FacebookLink();
        page.setUserId(ana);
        page.setFacebookId("anas.page");
        page.setIsPublic("0");
        // handleErrorCode takes an activity, so a bare one is built to give it a context for the
        // toast.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The first request for this page succeeds, so its status code passes.
        assertTrue(ApiHelper.handleErrorCode(activity, api.call(ana, "requestChannel", page, StatusResponse.class).getStatusCode()));
        // The identical second request is refused, handleErrorCode returns false and toasts the
        // text sent back by the server.
        assertFalse(ApiHelper.handleErrorCode(activity, api.call(ana, "requestChannel", page, StatusResponse.class).getStatusCode()));
        assertEquals("A channel for this page already exists", ShadowToast.getTextOfLatestToast());
    }
}
