/*
 * Drives the first screen through its storage permission request. A plain denial makes it ask
 * again, a denial never to be asked again finishes it, and a grant leads on to the login screen.
 * The test then checks the login screen's rendered text.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.describe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startAsksForStoragePermissionsThenShowsLogin() {
        // By the time setup() has taken the activity through its lifecycle, the permission request
        // has already been recorded on the shadow, so the next line can read it.
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // Asked again after a plain denial; a denial never to be asked again closes the start.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The rationale flag tells a plain denial from a permanent one. True means the user may be
        // asked again, so the activity is expected to issue a new request.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Java evaluates arguments left to right, so the old request is read before the
        // assignment. This compares old against new and leaves request pointing at the new one for
        // the next callback.
        assertNotSame(request, request = shadowOf(start).getLastRequestedPermission());
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // With the rationale flag false, the denial counts as permanent: no further request may be
        // recorded and the activity must be finishing.
        assertSame(request, shadowOf(start).getLastRequestedPermission());
        assertTrue(start.isFinishing());

        // A fresh activity is built because the first one is finishing.
        StartingActivity allowed = Robolectric.buildActivity(StartingActivity.class).setup().get();
        request = shadowOf(allowed).getLastRequestedPermission();
        // Granting on the shadow application means any permission check after the callback also
        // sees the permissions as granted, not only the result array passed below.
        shadowOf(allowed.getApplication()).grantPermissions(request.requestedPermissions);
        allowed.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The permission request itself is recorded as a started activity without a component.
        Intent next = await(() -> {
            Intent started = shadowOf(allowed).getNextStartedActivity();
            // Each call to getNextStartedActivity removes one intent from the shadow's queue.
            // Returning null keeps await polling, so the component-less intent is skipped and the
            // next one is examined.
            return started == null || started.getComponent() == null ? null : started;
        });
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Building the login activity from the captured intent hands it whatever extras the start
        // screen put there.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String screen = describe(login.getWindow().getDecorView());
        // describe prints an empty field as its hint in brackets, so the bracketed entries show
        // two visible, empty fields. Passing screen as the message dumps the whole view tree on
        // failure.
        assertTrue(screen, screen.contains("[E-mail]") && screen.contains("[Password]") && screen.contains("Log in")
                && screen.contains("Continue with Facebook") && screen.contains("Sign up"));
    }
}
