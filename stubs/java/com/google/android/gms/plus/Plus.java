/*
 * Stand-in for Google Play services' Plus sign-in (com.google.android.gms.plus), not served on
 * Maven Central. The device has one signed-in account whose id is made once and kept;
 * clearing the default account or revoking access signs it out, so the next sign-in gets a new id.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

import java.security.SecureRandom;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static final String PREFS = "gms.plus.account";
    private static final String KEY_ID = "id";

    private Plus() {
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class People {
        private People() {
        }

        /** The signed-in account's person, signing the device account in if it is signed out. */
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            synchronized (Plus.class) {
                SharedPreferences p = prefs(client);
                String id = p.getString(KEY_ID, null);
                if (id == null) {
                    StringBuilder sb = new StringBuilder("1");
                    SecureRandom random = new SecureRandom();
                    for (int i = 0; i < 20; i++) {
                        sb.append(random.nextInt(10));
                    }
                    id = sb.toString();
                    p.edit().putString(KEY_ID, id).commit();
                }
                return new Person(id, "Device account", "https://plus.google.com/" + id);
            }
        }
    }

    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            synchronized (Plus.class) {
                prefs(client).edit().remove(KEY_ID).commit();
            }
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            clearDefaultAccount(client);
            client.disconnect();
            return new PendingResult<Status>(new Status(0));
        }
    }
}
