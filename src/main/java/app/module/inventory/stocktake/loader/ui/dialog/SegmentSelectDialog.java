/*
 * Shows a loading dialog while StockTakeApi fetches the outlet's segments from 30 days ago to one
 * day ahead, then replaces it with a multi-choice list. The success callback keeps only CONFIRMED
 * segments in the segments field, dismisses the loading dialog and calls showChoices. showChoices
 * builds labels and tick flags at matching indexes. On OK, the ticked segments are mapped to
 * StockTakeSegment and passed to the host activity, which has to implement Listener for the cast
 * in showChoices to succeed.
 */
package app.module.inventory.stocktake.loader.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.StockTakeApi;
import app.inventory.model.StockIssue;
import app.storage.model.StockTakeSegment;
import com.core.retail.module.stocktake.mapper.segment.SegmentMapper;
import core.common.net.ErrorMessageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks confirmed segments of the outlet from the last 30 days to load into the stock take; the
 * host (a Listener) gets the ticked ones.
 */
public class SegmentSelectDialog extends DialogFragment {
    /**
     * Filled by the success callback and read by showChoices; its indexes match the labels and
     * ticks.
     */
    private final List<StockIssue> segments = new ArrayList<>();

    public interface Listener {
        void onSegmentsLoaded(List<StockTakeSegment> segments);
    }

    public static SegmentSelectDialog newInstance() {
        return new SegmentSelectDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(com.obtevia.xilnex.mobilityeraman.R.string.stockTake_loadSegments)
                .setMessage(com.obtevia.xilnex.mobilityeraman.R.string.general_loading)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Settings settings = SettingsProvider.getInstance().getSettings();
        Calendar from = Calendar.getInstance();
        // The window runs from now less 30 days to now plus one day.
        from.add(Calendar.DAY_OF_MONTH, -30);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 1);
        new StockTakeApi().getSegments(from.getTime(), to.getTime(), settings.getOutlet().getId(), true, response -> {
            for (StockIssue segment : response) {
                if (segment.getStatus() == StockIssue.IssueStatus.CONFIRMED) {
                    segments.add(segment);
                }
            }
            // The callback can arrive after the fragment is gone. isAdded guards dismiss and
            // requireContext, which throws when the fragment is detached.
            if (isAdded()) {
                dismiss();
                // The choices open as a separate AlertDialog, not inside this fragment's dialog.
                showChoices();
            }
        }, error -> {
            if (isAdded()) {
                Toast.makeText(requireContext(), ErrorMessageHelper.getErrorMessage(error), Toast.LENGTH_LONG).show();
                dismiss();
            }
        }, this, false);
        return dialog;
    }

    private void showChoices() {
        String[] names = new String[segments.size()];
        boolean[] ticked = new boolean[segments.size()];
        for (int i = 0; i < names.length; i++) {
            // Each label is "#", the id, a space and the issuer, so id 42 gives "#42 " followed by
            // the issuer.
            names[i] = "#" + segments.get(i).getId() + " " + segments.get(i).getIssueBy();
        }
        // The host activity is cast to Listener here, before the list is shown.
        Listener listener = (Listener) requireActivity();
        new AlertDialog.Builder(requireActivity())
                .setTitle(com.obtevia.xilnex.mobilityeraman.R.string.stockTake_loadSegments)
                .setMultiChoiceItems(names, ticked, (d, which, checked) -> ticked[which] = checked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    List<StockTakeSegment> chosen = new ArrayList<>();
                    for (int i = 0; i < ticked.length; i++) {
                        if (ticked[i]) {
                            // A new SegmentMapper is made per ticked segment. OK with nothing
                            // ticked passes an empty list.
                            chosen.add(new SegmentMapper().fromIssue(segments.get(i)));
                        }
                    }
                    listener.onSegmentsLoaded(chosen);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
