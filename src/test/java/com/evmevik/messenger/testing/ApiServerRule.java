/*
 * JUnit rule that runs an in-process ApiServer for each test and points the app's API link at it.
 * The helpers go through the app's own Retrofit interface and AES encryption. registerUser
 * registers a number, verifies the PIN read back from the server, and saves a profile. signIn then
 * also writes the resulting state into the app's preferences. Per-user keys kept in keys link
 * these steps, so call works for a user only after registerUser has run on the same rule instance.
 */
package com.evmevik.messenger.testing;

import android.content.Context;

import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.Contact;
import com.evmevik.messenger.model.ContactSyncRequest;
import com.evmevik.messenger.model.RegistrationRequest;
import com.evmevik.messenger.model.RegistrationRequest2;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
import com.evmevik.messenger.model.UserDetails;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import standin.api.ApiServer;

/** Starts the API stand-in in-process on a free port and points the app at it (AppUtils.setAppLink). */
public class ApiServerRule extends ExternalResource {

    public final ApiServer server = new ApiServer();
    /**
     * Maps each user id to the KeyEncDec from its Registration reply; it is filled only by
     * registerUser, so call with any other id gets a null key.
     */
    private final Map<String, String> keys = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take a free port, and getPort then gives the real one for the app
        // link.
        server.start(0);
        AppUtils.setAppLink(context(), "http://localhost:" + server.getPort() + "/");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Registers +countryCode mobile, enters the PIN the server "sent" and saves a profile; returns the user id. */
    public String registerUser(String countryCode, String mobile, String firstName) throws Exception {
        RegistrationRequest2 number = new RegistrationRequest2();
        number.setCountryCode(countryCode);
        number.setMobile(mobile);
        number.setIdApplication("1");
        // The registration call has no user yet, so call encrypts it with the shared registration
        // key.
        JsonObject next = call(null, "Registration", number, JsonObject.class);
        String id = next.get("idUser").getAsString();
        keys.put(id, next.get("KeyEncDec").getAsString());
        RegistrationRequest pin = new RegistrationRequest();
        pin.setIdUser(id);
        // Leading zeros are dropped before the PIN lookup: code "33" with "0611111111" looks up
        // "+33611111111".
        pin.setPinCode(server.getPin("+" + countryCode + mobile.replaceFirst("^0+", "")));
        call(id, "verifyPinCode", pin, JsonObject.class);
        UserDetails details = new UserDetails();
        details.setUserId(id);
        details.setFirstName(firstName);
        // The other profile fields get fixed values; tests needing different ones call setProfile
        // again.
        details.setLastName("Test");
        details.setGender("0");
        details.setMaritalStatus("1");
        details.setDateOfBirth("");
        call(id, "setProfile", details, JsonObject.class);
        return id;
    }

    /** registerUser, then stores what the app's registration and start-up store: user_id, key_enc_dec, reg_status, myProfile… */
    public String signIn(String countryCode, String mobile, String firstName) throws Exception {
        String id = registerUser(countryCode, mobile, firstName);
        Context context = context();
        // putPrefString takes the value before the key.
        AppUtils.putPrefString(context, id, "user_id");
        AppUtils.putPrefString(context, keys.get(id), "key_enc_dec");
        AppUtils.putPrefString(context, countryCode, "country_key_code");
        AppUtils.putPrefString(context, "completed", "reg_status");
        SyncRequest sync = new SyncRequest();
        sync.setUserId(id);
        sync.setCountryCode(countryCode);
        sync.setIsGetUsers("1");
        // Initialization runs with the user's own key, and its packages, profile, about and
        // settings parts are saved as preference objects.
        UserDataResponse data = call(id, "Initialization", sync, UserDataResponse.class);
        AppUtils.putPrefObject(data.getPackages(), "packages_object", context);
        AppUtils.putPrefObject(data.getProfile(), "myProfile", context);
        AppUtils.putPrefObject(data.getAbout(), "about", context);
        AppUtils.putPrefObject(data.getSettings(), "settings", context);
        return id;
    }

    /** As the contacts list syncs the phone's address book: number becomes one of the user's contacts. */
    public void addContact(String userId, String number) throws Exception {
        Contact contact = new Contact();
        contact.setName("");
        contact.setContactMsisdn(number);
        ContactSyncRequest sync = new ContactSyncRequest();
        sync.setUserId(userId);
        sync.setNewContacts(Collections.singletonList(contact));
        // The favourite refresh sends one contact with an empty name and the given number as it
        // was typed.
        call(userId, "RefreshFavorite", sync, JsonObject.class);
    }

    /** Calls an API method as the given user (null: registration key) through ApiHelper, and reads the reply as type. */
    @SuppressWarnings("unchecked")
    public <T> T call(String userId, String method, Object request, Class<T> type) throws Exception {
        // A user id with no stored key leaves key null.
        String key = userId == null ? MyApiEndpointInterface.REGISTRATION_KEY : keys.get(userId);
        Gson gson = new Gson();
        String body = AesCrypto.encrypt(key, AppUtils.stripQuotes(gson.toJson(request)));
        // method must name a MyApiEndpointInterface method that takes one String and returns
        // Call<String>; otherwise reflection throws. execute() runs the request synchronously on
        // the calling thread.
        Call<String> call = (Call<String>) MyApiEndpointInterface.class.getMethod(method, String.class)
                .invoke(ApiHelper.createApiEndpoint(), body);
        // The reply body is decrypted with the same key as the request before Gson reads it as
        // type.
        return gson.fromJson(AesCrypto.decrypt(key, call.execute().body()), type);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
