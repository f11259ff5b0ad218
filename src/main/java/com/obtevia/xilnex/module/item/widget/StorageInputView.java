package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;

import model.Storage;

/**
 * The shelf input that tells a listener each shelf it is given.
 */
public class StorageInputView extends ShelfInputView {
    private OnChangeListener onChangeListener;

    public StorageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public void setStorage(Storage storage) {
        super.setStorage(storage);
        if (onChangeListener != null) {
            onChangeListener.onChanged(storage);
        }
    }

    public interface OnChangeListener {
        void onChanged(Storage storage);
    }
}
