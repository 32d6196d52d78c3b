package com.yq.fm.sdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the device's part in the tests: the install-time grants and the system's permission prompt
 * (its answer and the rationale state it leaves).
 */
public final class PermissionDevice {

    private PermissionDevice() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Normal permissions are granted at install time on a device. */
    public static void grantNormalPermissions() {
        // Only these three are granted up front, so any other permission the flows need has to
        // come through a prompt answered by answer().
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** The TransActivity the app started last, created as the system creates it. */
    public static TransActivity nextTransActivity() {
        // started() empties the queue. Any other activity started alongside is dropped, and so is
        // any later TransActivity.
        for (Intent intent : started()) {
            if (intent.getComponent() != null && TransActivity.class.getName().equals(intent.getComponent().getClassName())) {
                // setup() takes the activity through create, start and resume, as the system does
                // before it can show a prompt.
                return Robolectric.buildActivity(TransActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no TransActivity started");
    }

    /** The app's activities started since the last look (the system's permission prompts left out). */
    public static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started()) {
            // Intents without a component, such as the system's permission prompt, are skipped.
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so a second look straight after
        // finds nothing.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /** The permissions the system prompt shows on that activity. */
    public static List<String> asked(TransActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        return Arrays.asList(request.requestedPermissions);
    }

    /**
     * The user answers the prompt: the listed ones are denied (the system then asks for a
     * rationale), the forever ones are denied with "don't ask again" (no rationale), the rest are
     * granted; the result goes to the activity as the system delivers it.
     */
    public static void answer(TransActivity activity, List<String> denied, List<String> deniedForever) {
        // Only the last request is answered. A request made earlier and still open gets no result
        // from this call.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // A permission in both lists counts as denied, and because it is in denied the
            // rationale is set as for a plain denial.
            boolean grant = !denied.contains(permission) && !deniedForever.contains(permission);
            if (grant) {
                shadowOf(app()).grantPermissions(permission);
            } else {
                shadowOf(app()).denyPermissions(permission);
            }
            // This is set for granted ones too (to false), so a rationale left by an earlier
            // denial does not carry over.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission,
                    denied.contains(permission));
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result is delivered directly, then the main looper runs whatever the activity posted
        // in response, such as a dialog or the next activity.
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
