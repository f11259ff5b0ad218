/*
 * Shows a camera barcode scanner for signed-in users. Decoding is handed to the ZXing
 * CaptureManager, and each lifecycle event is forwarded to it so that the camera opens, pauses and
 * saves its state along with the activity.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.xilnex.mobilityeraman.R;

public class BarcodeScannerActivity extends AuthenticatedActivity{
    private CaptureManager scanner;
    private DecoratedBarcodeView barcodeView;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session, the layout and the scanner are never created and scanner stays null;
        // onDestroy checks for that.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_barcode_scanner);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        scanner = new CaptureManager(this, barcodeView);
        // The launching intent's scan options and any saved state configure the manager before
        // decode starts a scan.
        scanner.initializeFromIntent(getIntent(), savedInstanceState);
        scanner.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        scanner.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets first claim on key presses; only the keys it does not handle reach
        // the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
