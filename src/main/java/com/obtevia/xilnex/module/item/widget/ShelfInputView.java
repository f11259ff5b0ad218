/*
 * Holds the chosen storage and shows its name, or the shelf_none text when there is none. A tap
 * opens a dialog with a single-line field. Apply trims the text and passes it to applyCode, which
 * looks the code up among the session outlet's cells in the local Realm.
 */
package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.storage.model.Cell;
import com.core.retail.module.item.StorageLocation;
import com.google.android.material.button.MaterialButton;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Case;
import io.realm.Realm;
import model.Storage;

/**
 * A button showing the shelf that counted items go to. A tap asks for the shelf's code, which must
 * name a synced cell of the outlet; an empty code clears the shelf.
 */
public class ShelfInputView extends MaterialButton {
    private Storage storage;

    public ShelfInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the initial label; storage starts out null.
        setStorage(null);
        setOnClickListener(v -> askShelf());
    }

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
        // Every change of storage goes through here, so the label always matches the stored value.
        setText(storage == null ? getContext().getString(R.string.shelf_none) : storage.getName());
    }

    private void askShelf() {
        EditText code = new EditText(getContext());
        // Gives the dialog's field a fixed id from the app's resources.
        code.setId(R.id.vShelfCode);
        code.setSingleLine();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.shelf_title)
                .setView(code)
                .setPositiveButton(R.string.general_apply, (dialog, which) -> applyCode(code.getText().toString().trim()))
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    private void applyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            setStorage(null);
            return;
        }
        Settings settings = SettingsProvider.getInstance().getSettings();
        Realm realm = RealmProvider.getRealm(settings);
        // Matching ignores case and takes the first hit: typing a-01 finds a cell with code A-01,
        // and the label then shows that cell's name.
        Cell cell = realm.where(Cell.class).equalTo("outletId", settings.getOutlet().getId())
                .equalTo("code", code, Case.INSENSITIVE).findFirst();
        // An unknown code only shows a toast and leaves the current shelf unchanged.
        if (cell == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.shelf_notFound, code), Toast.LENGTH_LONG).show();
        } else {
            // Id, code and name are read here, before the Realm is closed below, because a managed
            // Realm object cannot be read once its Realm is closed.
            setStorage(new StorageLocation(cell.getId(), cell.getCode(), cell.getName()));
        }
        realm.close();
    }
}
