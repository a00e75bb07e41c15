/*
 * Retrofit declaration of the backend endpoints. Each is a POST whose request and reply bodies are
 * plain strings, converted by the StringConverterFactory that ApiHelper installs. The paths have
 * no leading slash, so they resolve under the path of the base URL rather than replacing it. Every
 * method returns an unstarted Call, which the caller must execute or enqueue, and a Call can run
 * only once. Callers encrypt the body before passing it and decrypt the returned string
 * themselves.
 */
package com.evmevik.messenger.connectivity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend API: each call posts one AES-encrypted JSON text (AesCrypto) and gets one back.
 * Registration is encrypted with REGISTRATION_KEY, every other call with pref "key_enc_dec".
 */
public interface MyApiEndpointInterface {

    /** Key of the call made before the server hands out the user's own key (reply field "KeyEncDec"). */
    String REGISTRATION_KEY = "YOUR_16_CHAR_KEY";

    @POST("Init/Registration")
    Call<String> Registration(@Body String body);

    @POST("Init/VerifyPinCode")
    Call<String> verifyPinCode(@Body String body);

    @POST("Init/UpdatePackage")
    Call<String> UpdatePackage(@Body String body);

    @POST("Init/Initialization")
    Call<String> Initialization(@Body String body);

    @POST("User/SetProfile")
    Call<String> setProfile(@Body String body);

    @POST("User/SetSettings")
    Call<String> setSettings(@Body String body);

    @POST("User/DeactivateAccount")
    Call<String> DeactivateAccount(@Body String body);

    @POST("User/Search")
    Call<String> Search(@Body String body);

    @POST("User/SearchMap")
    Call<String> SearchMap(@Body String body);

    @POST("User/BlockUser")
    Call<String> BlockUser(@Body String body);

    @POST("User/BlockedUsers")
    Call<String> BLockedUser(@Body String body);

    @POST("User/Report")
    Call<String> ReportUser(@Body String body);

    @POST("User/RefreshFavorite")
    Call<String> RefreshFavorite(@Body String body);

    @POST("Discovery/SetSettings")
    Call<String> DiscoverySetSettings(@Body String body);

    @POST("Channel/SelectChannels")
    Call<String> SelectChannels(@Body String body);

    @POST("Channel/SelectFeeds")
    Call<String> SelectFeeds(@Body String body);

    @POST("Channel/Request")
    Call<String> requestChannel(@Body String body);

    @POST("Channel/Details")
    Call<String> detailedChannel(@Body String body);

    @POST("Channel/Join")
    Call<String> joinChannel(@Body String body);

    @POST("Channel/Delete")
    Call<String> deleteChannel(@Body String body);
}
