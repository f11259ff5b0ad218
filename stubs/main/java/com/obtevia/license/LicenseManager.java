// Stand-in for the maker's licence library (com.obtevia.license). The licence server is not
// rebuilt here: every request is answered by LicenseActivity, which refuses it.
package com.obtevia.license;

import android.app.Activity;
import android.content.Intent;

import com.obtevia.license.request.LicenseRequest;

public class LicenseManager {
    static final String EXTRA_DEVICE_ID = "license.deviceId";
    static final String EXTRA_LICENSE_KEY = "license.key";

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the licence; the answer comes back to the activity's onActivityResult under
     * requestCode.
     */
    public void requestLicense(Activity activity, int requestCode, LicenseRequest request) {
        Intent intent = new Intent(activity, LicenseActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, request.getDeviceId());
        intent.putExtra(EXTRA_LICENSE_KEY, request.getLicenseKey());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the licence answer. This stand-in grants none.
     */
    public LicenseResult parseResult(Intent data) {
        return new LicenseResult(false, data == null ? null : data.getStringExtra(EXTRA_LICENSE_KEY));
    }
}
