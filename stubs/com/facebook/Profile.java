// Stand-in for the Facebook SDK's profile: the local account's name and picture, kept in memory.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String name;
    private final Uri picture;

    public Profile(String name, Uri picture) {
        this.name = name;
        this.picture = picture;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return picture;
    }
}
