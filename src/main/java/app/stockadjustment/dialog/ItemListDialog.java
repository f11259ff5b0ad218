/*
 * Hosts the summary fragment and the lines fragment in the two containers of its layout and
 * reports its dismissal through OnClearListener. newInstance sets no arguments, so everything
 * shown comes from what the child fragments read from the activity's manager.
 */
package app.stockadjustment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.obtevia.xilnex.mobilityeraman.R;

/**
 * The adjustment at a glance: its summary above its lines. When it closes, the screen stops
 * telling its parts of changes.
 */
public class ItemListDialog extends DialogFragment {
    /**
     * Not restored when the dialog is recreated, so a dismissal after that notifies no one unless
     * the listener is set again.
     */
    private OnClearListener onClearListener;

    public static ItemListDialog newInstance() {
        return new ItemListDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_dialog_item_list, container, false);
        // On recreation the child fragment manager restores both children itself, so adding them
        // again would stack duplicates. commitNow attaches them before the view is returned.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.vSummaryContainer, new AdjustmentSummaryFragment())
                    .add(R.id.vItemsContainer, new AdjustmentItemsFragment())
                    .commitNow();
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClearListener != null) {
            onClearListener.onClear();
        }
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
