// Stand-in for the maker's licence library (com.obtevia.license): what a licence is asked for.
package com.obtevia.license.request;

public class LicenseRequest {
    private final String deviceId;
    private final String licenseKey;

    public LicenseRequest(String deviceId, String licenseKey) {
        this.deviceId = deviceId;
        this.licenseKey = licenseKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
