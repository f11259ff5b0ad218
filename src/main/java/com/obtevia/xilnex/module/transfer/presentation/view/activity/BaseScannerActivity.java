package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the camera scanner screens, which the camera library starts for a scan and which need no
 * session.
 */
public abstract class BaseScannerActivity extends AppCompatActivity {
}
