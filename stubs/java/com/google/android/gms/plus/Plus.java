/*
 * Stand-in for Google Play services' Plus (the Google sign-in service can't run here): once the
 * client is connected, a signed-in person and account exist.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = "Plus.API";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person() : null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return "reader@gems.example";
        }
    }
}
