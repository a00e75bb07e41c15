/*
 * Lets the user choose a subscription package and submits the choice to the server. onCreate reads
 * the saved profile to learn the current package id, then wires the list adapter, and loadPackages
 * fills the shared list from the cached "packages_object" preference, pre-selecting the current
 * package. The subscribe button passes the adapter's selectedId to updatePackage. That method
 * AES-encrypts a JSON PackagePurchase with the stored key, sends it, and decrypts the reply with
 * the same key. A status code of "0" either marks payment done and opens the splash screen, or,
 * when the activity was started with an "update" extra, only shows the server's message.
 */
package com.evmevik.messenger.registration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.adapters.PackageAdapter;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.MessageStatusResponse;
import com.evmevik.messenger.model.PackagePurchase;
import com.evmevik.messenger.model.SubscriptionPackage;
import com.evmevik.messenger.ui.SplashActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoosePackageActivity extends AppCompatActivity {
	/**
	 * selectedId on this adapter is written by loadPackages and read by the subscribe click
	 * handler.
	 */
	public PackageAdapter packageAdapter;
	MyApiEndpointInterface apiService;
	AccountConfig userProfile;
	/**
	 * The same list instance is handed to the adapter, so loadPackages adds into it in place, and
	 * notifyDataSetChanged makes the rows appear.
	 */
	public List<SubscriptionPackage> packageList = new ArrayList<>();
	ProgressDialog progressDialog;
	Call<String> updateCall;
	boolean fromUpdate = false;
	/**
	 * Holds the current package id as a string from the profile, or null when no profile is
	 * stored, in which case nothing is pre-selected.
	 */
	String packageId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_package);
		userProfile = ((AccountConfig) AppUtils.getPrefObject(
				"myProfile", this,
				AccountConfig.class));

		if (userProfile != null) {
			packageId = userProfile.getIdPackage();
		}
		getPackagesView().setHasFixedSize(true);
		getPackagesView().setLayoutManager(new LinearLayoutManager(this));
		// The adapter must exist before loadPackages runs, because loadPackages writes
		// packageAdapter.selectedId.
		packageAdapter = new PackageAdapter(this, packageList);
		getPackagesView().setAdapter(packageAdapter);

		getSkipButton().setVisibility(View.GONE);

		loadPackages();
		packageAdapter.notifyDataSetChanged();
		initListeners();
		// Created after the listeners are set; this works because apiService is only used inside a
		// click, which cannot happen before onCreate returns.
		apiService = ApiHelper.createApiEndpoint();

		// Any non-null "update" extra switches the success path from registration to a simple
		// confirmation toast.
		if (getIntent().getStringExtra("update") != null) {
			fromUpdate = true;
		}

	}

	public void initListeners() {
		getSkipButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChoosePackageActivity.this,
						SplashActivity.class));
				finish();
			}
		});

		getSubscribeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePackage(packageAdapter.selectedId);
			}
		});
	}

	public void loadPackages() {
		List<SubscriptionPackage> responseList = SubscriptionPackage
				.loadPackageList("packages_object",
						this);
		if (responseList != null) {
			for (int i = 0; i < responseList.size(); i++) {
				SubscriptionPackage pkg = responseList.get(i);
				// "" + id turns the int into its decimal string, so id 3 matches a stored "3". If
				// several packages match, the last one becomes selectedId.
				if (packageId != null
						&& packageId.equals("" + pkg.getIdPackages())) {
					pkg.setChecked(true);
					packageAdapter.selectedId = pkg.getIdPackages();
				}
				packageList.add(pkg);
			}
		}
	}

	public AppCompatTextView getSubscribeButton() {
		return ((AppCompatTextView) findViewById(R.id.subscribe));
	}

	public AppCompatTextView getSkipButton() {
		return ((AppCompatTextView) findViewById(R.id.skip_text));
	}

	public RecyclerView getPackagesView() {
		return (RecyclerView) findViewById(R.id.packagesRV);
	}

	/**
	 * The parameter hides the packageId field, so this method always sends the value passed in by
	 * the click handler.
	 */
	public void updatePackage(int packageId) {

		progressDialog = ProgressDialog.show(ChoosePackageActivity.this, "",
				getString(R.string.Loading), true);
		// Cancelling the dialog cancels the pending call, and Retrofit then reports it through
		// onFailure.
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (updateCall != null) {
							updateCall.cancel();
						}
					}
				});

		PackagePurchase p = new PackagePurchase();
		p.setPackageId(Integer.toString(packageId));
		p.setUserId(AppUtils.getPrefString(this,
				"user_id"));

		// Kept final because the callback reuses the same key to decrypt the response.
		final String key = (AppUtils.getPrefString(ApplicationContext.getContext(),
				"key_enc_dec"));

		final Gson gson = new Gson();
		String userJson = gson.toJson(p).toString();
		userJson = AppUtils.stripQuotes(userJson);
		try {
			String userEnryptedString = AesCrypto.encrypt(key, userJson);

			updateCall = apiService.UpdatePackage(userEnryptedString);

			updateCall.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call,
						Response<String> response) {
					// Only HTTP 200 is decoded; any other status shows the generic error snackbar.
					if (response.code() == 200) {
						String result = response.body();
						try {
							result = AppUtils.stripQuotes(result);
							String plainResponseString = AesCrypto.decrypt(key,
									result);
							MessageStatusResponse profileResponse = gson
									.fromJson(plainResponseString,
											MessageStatusResponse.class);
							// "0" is the only success code here. For example, "0" with fromUpdate
							// false stores "PAYMENT_SUCCESSFUL" under "reg_status", while any
							// other code goes to ApiHelper.handleErrorCode.
							if (profileResponse.getStatusCode().getCode()
									.equals("0")) {

								if (!fromUpdate) {
									AppUtils.putPrefString(
											ChoosePackageActivity.this,
											"PAYMENT_SUCCESSFULL",
											"reg_status");

									startActivity(new Intent(
											ChoosePackageActivity.this,
											SplashActivity.class));

								} else {
									Toast.makeText(getApplicationContext(),
											profileResponse.getMessageToDisplay(), Toast.LENGTH_SHORT)
											.show();
								}
								// Runs in both success branches, so after a successful update the
								// user always leaves this screen.
								finish();
							} else {
								ApiHelper.handleErrorCode(
										ChoosePackageActivity.this, profileResponse.getStatusCode());
							}
						} catch (Exception e) {

							// A decrypt or parse failure is only printed; the dialog is still
							// dismissed below.
							e.printStackTrace();
						}
					} else {
						SnackbarUtils
								.showErrorSnackbar(
										ChoosePackageActivity.this,
										getResources().getString(
												R.string.error_occured));
					}
					// Dismisses the dialog after every response, whether it succeeded or failed.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					SnackbarUtils.showErrorSnackbar(
							ChoosePackageActivity.this,
							getResources().getString(
									R.string.internet_cnx_error));
				}
			});
		} catch (Exception e) {
			// If encryption or building the call throws, no request is sent, so the dialog is
			// closed here instead of in a callback.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			e.printStackTrace();
		}

	}

}
