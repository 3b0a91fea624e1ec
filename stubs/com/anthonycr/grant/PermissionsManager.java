// Stand-in for the Grant library (not served by Maven Central): only the members this app calls.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions that are not yet held. An action whose permissions are all held is
 * answered at once; otherwise it waits until the activity's onRequestPermissionsResult passes the
 * answer to notifyPermissionsChange.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private final Map<PermissionsResultAction, String[]> pending = new LinkedHashMap<>();

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        pending.put(action, asked);
        ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
    }

    /**
     * Takes the answer of a permission request. Each waiting action that asked for one of these
     * permissions and was refused hears onDenied; one whose permissions were all granted hears
     * onGranted. Actions still waiting for other permissions keep waiting.
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        Map<PermissionsResultAction, String> answers = new LinkedHashMap<>();
        Iterator<Map.Entry<PermissionsResultAction, String[]>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PermissionsResultAction, String[]> entry = it.next();
            String denied = null;
            int answered = 0;
            for (String wanted : entry.getValue()) {
                for (int i = 0; i < permissions.length && i < results.length; i++) {
                    if (permissions[i].equals(wanted)) {
                        answered++;
                        if (results[i] != PackageManager.PERMISSION_GRANTED && denied == null) {
                            denied = wanted;
                        }
                        break;
                    }
                }
            }
            if (denied != null || answered == entry.getValue().length) {
                it.remove();
                answers.put(entry.getKey(), denied);
            }
        }
        // Answered after the loop, so an action may safely start a new request.
        for (Map.Entry<PermissionsResultAction, String> answer : answers.entrySet()) {
            if (answer.getValue() == null) {
                answer.getKey().onGranted();
            } else {
                answer.getKey().onDenied(answer.getValue());
            }
        }
    }
}
