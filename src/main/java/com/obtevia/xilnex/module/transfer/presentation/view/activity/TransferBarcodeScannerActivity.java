/*
 * Hosts a ZXing embedded scanner view and hands its lifecycle to a CaptureManager. onCreate builds
 * the manager from the launching intent and saved state, then starts decoding. Pause, resume, save
 * and destroy are each forwarded after the superclass call, and key presses reach the scanner view
 * before the activity.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obtevia.xilnex.mobilityeraman.R;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class TransferBarcodeScannerActivity extends BaseScannerActivity {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager barcodeHelper;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same path as the back key.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_transfer_activity_transfer_barcode_scanner);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.vZxingBarcodeScanner);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        barcodeHelper = new CaptureManager(this, barcodeView);
        // Must run before decode: the manager reads its scan options from the intent extras and
        // restores its state from savedInstanceState after recreation.
        barcodeHelper.initializeFromIntent(getIntent(), savedInstanceState);
        barcodeHelper.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeHelper.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes return true there; any other key falls through to the
        // default activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        barcodeHelper.onSaveInstanceState(outState);
    }
}
