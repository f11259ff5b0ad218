// Stand-in for the maker's licence library (com.obtevia.license): the answer to a licence request.
package com.obtevia.license;

public class LicenseResult {
    private final boolean valid;
    private final String licenseKey;

    LicenseResult(boolean valid, String licenseKey) {
        this.valid = valid;
        this.licenseKey = licenseKey;
    }

    public boolean isValid() {
        return valid;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
