package com.obtevia.xilnex.mobilityeraman.entry.form.input;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.stock.item.ItemSource;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

/**
 * Feeds items to a visitor from one of two inputs: the camera scanner, which looks each scanned
 * code up in the item source, or the item search field. Only the input of the current mode shows; switching to the scanner while
 * input is running starts the camera.
 */
public class ScannerController {

    public enum InputMode {
        SCANNER,
        TEXT_INPUT
    }

    private final Activity activity;
    private final ItemSource itemSource;
    private final DecoratedBarcodeView scannerView;
    private final ItemSearchView searchView;
    private final int permissionRequestCode;
    private InputMode inputMode = InputMode.TEXT_INPUT;
    private boolean hidden;
    private boolean paused = true;

    private final BarcodeCallback barcodeCallback;

    public ScannerController(Activity activity, ItemSource itemSource, DecoratedBarcodeView scannerView,
                             ItemSearchView searchView, final ItemSource.ItemVisitor visitor, int permissionRequestCode) {
        this.activity = activity;
        this.itemSource = itemSource;
        this.scannerView = scannerView;
        this.searchView = searchView;
        this.permissionRequestCode = permissionRequestCode;
        searchView.setResultCallback(visitor);
        barcodeCallback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                ScannerController.this.itemSource.fetchItems(ScannerController.this.activity, result.getText(), visitor);
            }
        };
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
        if (hidden) {
            return;
        }
        scannerView.setVisibility(inputMode == InputMode.SCANNER ? View.VISIBLE : View.GONE);
        searchView.setVisibility(inputMode == InputMode.TEXT_INPUT ? View.VISIBLE : View.GONE);
        if (inputMode == InputMode.TEXT_INPUT) {
            scannerView.pause();
        } else if (!paused) {
            startDecoding();
        }
    }

    /**
     * Stops the camera and takes no typed searches until startDecoding.
     */
    public void pause() {
        paused = true;
        scannerView.pause();
        searchView.setEnabled(false);
    }

    /**
     * Waits for the next scan (asking for the camera first when needed) or the next search.
     */
    public void startDecoding() {
        if (hidden) {
            return;
        }
        paused = false;
        searchView.setEnabled(true);
        if (inputMode != InputMode.SCANNER) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            return;
        }
        scannerView.decodeSingle(barcodeCallback);
        scannerView.resume();
    }

    /**
     * Hides both inputs for good, on a read-only document.
     */
    public void hideAll() {
        hidden = true;
        scannerView.pause();
        scannerView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDecoding();
        }
    }
}
