// Stand-in for the Facebook Android SDK 4.x (com.facebook.Profile): sign-in and sharing are not available here; there is never a current profile.
package com.facebook;

public final class Profile {
    private final String firstName, name;

    public Profile(String firstName, String name) {
        this.firstName = firstName;
        this.name = name;
    }

    public static Profile getCurrentProfile() { return null; }

    public String getFirstName() { return firstName; }

    public String getName() { return name; }
}
