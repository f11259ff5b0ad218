/*
 * Single-line text field that turns its text into a storage location and back.
 */
package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.core.retail.module.item.StorageLocation;
import model.Storage;

/**
 * A field for the storage cell the goods go to; empty means none.
 */
public class RemoteCellInputView extends AppCompatEditText {

    public RemoteCellInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint("Cell");
        setSingleLine();
    }

    public Storage getStorage() {
        // Non-empty text gives a StorageLocation with id 0 and the trimmed text as both its code
        // and its name.
        return TextUtils.isEmpty(getText()) ? null : new StorageLocation(0, getText().toString().trim(), getText().toString().trim());
    }

    public void setStorage(Storage storage) {
        // null clears the field; otherwise only the code is shown.
        setText(storage == null ? null : storage.getCode());
    }
}
