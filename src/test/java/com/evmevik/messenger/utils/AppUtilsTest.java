/*
 * Tests the preference helpers in AppUtils that use the GC_PREF SharedPreferences file.
 * putPrefString takes the value before the key. For a missing key, getPrefString gives an empty
 * string and getPrefObject gives null. Objects written by putPrefObject are not stored as plain
 * Gson JSON, yet UserLike.loadCached and SubscriptionPackage.loadPackageList must read them back
 * to equal values.
 */
package com.evmevik.messenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.evmevik.messenger.model.SubscriptionPackage;
import com.evmevik.messenger.model.UserLike;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefStringTakesTheValueBeforeTheKeyAndReadsEmptyWhenAbsent() {
        AppUtils.putPrefString(context, "completed", "reg_status");

        // Read straight from GC_PREF to prove where putPrefString writes, not only that
        // getPrefString agrees with it.
        assertEquals("completed", context.getSharedPreferences("GC_PREF", Context.MODE_PRIVATE).getString("reg_status", null));
        assertEquals("completed", AppUtils.getPrefString(context, "reg_status"));
        assertEquals("", AppUtils.getPrefString(context, "user_id"));
        assertNull(AppUtils.getPrefObject("myProfile", context, Object.class));
    }

    @Test
    public void cachedListsReadBackThroughTheModelLoaders() {
        UserLike like = new UserLike();
        like.setUserId("7");
        like.setIsLiked("1");
        List<UserLike> likes = new ArrayList<>();
        likes.add(like);
        // The packages are built through Gson from JSON field names such as IdPackages, as the
        // model maps them.
        List<SubscriptionPackage> packages = new Gson().fromJson(
                "[{\"IdPackages\":3,\"Description\":\"Gold\",\"Price\":\"9\"}]",
                new TypeToken<List<SubscriptionPackage>>() {}.getType());

        AppUtils.putPrefObject(likes, "discovery_list", context);
        AppUtils.putPrefObject(packages, "packages_object", context);

        // The stored string differs from plain Gson JSON, so the loaders must undo what
        // putPrefObject does. Comparing both sides as Gson JSON checks the round trip field by
        // field.
        assertNotEquals(new Gson().toJson(likes), AppUtils.getPrefString(context, "discovery_list"));
        assertEquals(new Gson().toJson(likes), new Gson().toJson(UserLike.loadCached("discovery_list", context)));
        List<?> loaded = SubscriptionPackage.loadPackageList("packages_object", context);
        assertEquals(Integer.valueOf(3), ((SubscriptionPackage) loaded.get(0)).getIdPackages());
        assertEquals("Gold", ((SubscriptionPackage) loaded.get(0)).getDescription());
    }
}
