/*
 * Stand-in for Google Play services' Person (com.google.android.gms.plus.model.people),
 * not served on Maven Central: the signed-in account's profile.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;
    private final String name;
    private final String url;

    public Person(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAboutMe() {
        return null;
    }

    public String getUrl() {
        return url;
    }
}
