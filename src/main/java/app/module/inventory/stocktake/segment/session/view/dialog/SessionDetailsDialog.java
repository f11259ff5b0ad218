/*
 * Shows the host stock take's status, start date, outlet and creator above a spinner of the host's
 * stock-take type names, and on OK writes the chosen name into the stock take. Cancel closes the
 * dialog with nothing written.
 */
package app.module.inventory.stocktake.segment.session.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.storage.model.StockTakeEntity;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeActivity;
import io.realm.RealmObject;
import util.DateUtils;

/**
 * The stock take's details, with its type chosen from the server's stock-take types.
 */
public class SessionDetailsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast needs the dialog to be shown by a StockTakeActivity; any other host throws
        // ClassCastException here.
        StockTakeActivity host = (StockTakeActivity) requireActivity();
        StockTakeEntity stockTake = host.getSession().getStockTake();
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView details = new TextView(requireContext());
        details.setText(getString(R.string.stockTake_sessionDetails, StockTakeEntity.getStatusName(stockTake.getStatus()),
                DateUtils.DateFormatter.format(stockTake.getStartDate()), stockTake.getOutletName(), stockTake.getCreatedBy()));
        view.addView(details);
        Spinner types = new Spinner(requireContext());
        types.setId(R.id.vStockTakeType);
        types.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, host.getTypeNames()));
        // indexOf gives -1 when the stored type is null or not among the names, and Math.max turns
        // that into 0. For example, an unlisted type preselects the first name, and OK then saves
        // that first name.
        types.setSelection(Math.max(0, host.getTypeNames().indexOf(stockTake.getStockTakeType())));
        view.addView(types);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (types.getSelectedItem() != null) {
                        // A managed Realm object may only be changed inside a write transaction,
                        // so the setter runs in executeTransaction, which commits when the lambda
                        // returns.
                        RealmObject.getRealm(stockTake).executeTransaction(r -> stockTake.setStockTakeType(types.getSelectedItem().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
