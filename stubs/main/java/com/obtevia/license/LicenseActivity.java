// Stand-in for the maker's licence library (com.obtevia.license): the screen that answers a
// licence request. The licence server is not rebuilt, so it always refuses.
package com.obtevia.license;

import android.app.Activity;
import android.os.Bundle;

public class LicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
