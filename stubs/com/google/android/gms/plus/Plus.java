// Stand-in for Google Play services' Plus: the host program (and its sign-in) is absent here; no account is signed in unless a test sets one.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static Person signedInPerson;
    private static String signedInAccountName;

    /** Connecting fails with SIGN_IN_REQUIRED (and no resolution) while no account is signed in. */
    public static final Api API = new Api() {
        @Override
        protected int connectionResult() {
            return signedInPerson == null ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.SUCCESS;
        }
    };
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /** For tests: the account the device is signed in with (null signs out). */
    public static void setSignedInAccount(Person person, String accountName) {
        signedInPerson = person;
        signedInAccountName = accountName;
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? signedInPerson : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
            return signedInAccountName;
        }
    }
}
