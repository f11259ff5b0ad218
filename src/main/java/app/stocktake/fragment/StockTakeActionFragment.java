/*
 * Shows the status of the current stock take with submit and cancel buttons, and runs those
 * actions through the StockTakeController held by the host StockTakeActivity. refresh is called
 * from onResume and onStockTakeChanged; it reads the controller's stock take. It sets button
 * visibility from settings flags and enablement from the status. A click checks permissions, and
 * for submit also a quantity limit, then asks for confirmation and starts the action with a new
 * random operation id. Messages, closing, posting and confirmations are forwarded to the activity,
 * which the fragment registers with under TAG on attach.
 */
package app.stocktake.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtevia.xilnex.mobilityeraman.R;
import app.stocktake.session.MessageCallback;
import app.stocktake.session.StockTakeController;
import app.stocktake.view.StockTakeItemCallback;
import app.storage.model.StockTakeEntity;
import app.storage.model.StorageItem;
import common.lib.util.DialogHelper;

import com.google.android.material.button.MaterialButton;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeActivity;

import java.util.UUID;

import static app.core.util.LogHelper.tag;

public class StockTakeActionFragment extends SessionFragment implements View.OnClickListener, StockTakeItemCallback {

    public static final String TAG = tag("StockTakeActionFragment");

    /**
     * Bound in onViewCreated and read by showStockTake.
     */
    private MaterialButton submitButton;
    private TextView statusView;
    private View cancelContainer;
    private MaterialButton cancelButton;
    private LinearLayout postAdjustmentContainer;
    private MaterialButton postButton;

    /**
     * Sends the cancel with the given operation id. Each time the controller calls back, the
     * cancel is sent again, so the cycle lasts as long as the controller keeps invoking onResult.
     */
    private void cancelStockTake(String operationId) {
        getStockTakePresenter().cancelStockTake(operationId, new MessageCallback() {
            @Override
            public void onResult(String result) {
                // retries with the returned operation id, or a fresh one when none is given
                String operationId = result;
                if(operationId == null){
                    operationId = UUID.randomUUID().toString();
                }
                cancelStockTake(operationId);
            }
        });
    }

    /**
     * Same cycle as cancelStockTake, applied to submitting.
     */
    private void submitStockTake(String operationId) {
        getStockTakePresenter().submitStockTake(operationId, new MessageCallback() {
            @Override
            public void onResult(String result) {
                // retries with the returned operation id, or a fresh one when none is given
                String operationId = result;
                if(operationId == null){
                    operationId = UUID.randomUUID().toString();
                }
                submitStockTake(operationId);
            }
        });
    }

    /**
     * Fails through requireActivity when the fragment is not attached; onAttach guarantees the
     * activity is a StockTakeActivity.
     */
    private StockTakeController getStockTakePresenter(){
        return ((StockTakeActivity)requireActivity()).getStockTakeController();
    }

    public static StockTakeActionFragment newInstance() {
        StockTakeActionFragment fragment = new StockTakeActionFragment();

        return fragment;
    }

    /**
     * The post-adjustment row is hidden and its button disabled here, whatever the status.
     */
    private void showStockTake(StockTakeEntity stockTake) {
        postAdjustmentContainer.setVisibility(View.GONE);
        postButton.setEnabled(false);

        // Settings flags, defaulting to true, hide each button container; the status then decides
        // which visible button is enabled.
        submitButton.setVisibility(getConfig().getFlag("Mobility_Show_StockTake_Submit", true) ? View.VISIBLE: View.GONE);
        cancelContainer.setVisibility(getConfig().getFlag("Mobility_Show_StockTake_Cancel", true) ? View.VISIBLE: View.GONE);

        // status 0 can be submitted, status 1 can be cancelled, anything else allows neither
        if (stockTake!= null){
            // Status 1 enables only submit, status 2 only cancel, and any other status disables
            // both. With a null stock take the buttons keep their previous enabled state.
            if (stockTake.getStatus() == 1){
                submitButton.setEnabled(true);
                cancelButton.setEnabled(false);
            }
            else if (2 == stockTake.getStatus()){
                submitButton.setEnabled(false);
                cancelButton.setEnabled(true);

            }
            else {
                submitButton.setEnabled(false);
                cancelButton.setEnabled(false);
            }
        }
        // A null stock take clears the status text.
        statusView.setText(stockTake == null ? null:StockTakeEntity.getStatusName(stockTake.getStatus()));
    }

    /**
     * Left empty; this fragment redraws on onStockTakeChanged and onResume instead.
     */
    @Override
    public void onStockTakeLoaded(StockTakeEntity stockTake) {
    }

    @Override
    public void onStockTakeChanged(StockTakeEntity stockTake) {
        // Redraws from the controller's stock take, not from the entity passed in.
        refresh();
    }

    @Override
    public void confirmAction(String operationId, String message, MessageCallback callback, boolean cancelable) {
        ((StockTakeActivity) requireActivity()).confirmAction(operationId, message, callback, cancelable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every return to the screen so the buttons match the latest status.
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusView = (TextView) view.findViewById(R.id.vStatus);

        View submitContainer = view.findViewById(R.id.vBtnSaveView);
        submitButton = (MaterialButton) view.findViewById(R.id.vBtnSave);

        cancelContainer = view.findViewById(R.id.vBtnCancelView);
        cancelButton = (MaterialButton)view.findViewById(R.id.vBtnCancel);


        postAdjustmentContainer = (LinearLayout)view.findViewById(R.id.vPostAdjustmentContainer);
        postButton = (MaterialButton)view.findViewById(R.id.vBtnPost);

        // One listener serves all three buttons, and onClick branches on the view id.
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
    }

    /**
     * These forwarding methods hand each request to the host StockTakeActivity.
     */
    @Override
    public void close() {
        ((StockTakeActivity)requireActivity()).close();
    }

    @Override
    public void onPostRequested() {
        ((StockTakeActivity)requireActivity()).requestPost();
    }

    @Override
    public void showMessage(String message) {
        ((StockTakeActivity)requireActivity()).showMessage(message);
    }

    @Override
    public void refresh() {
        showStockTake(getStockTakePresenter().getStockTake());
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Narrower than the BaseSessionActivity check in super.onAttach, which runs first and
        // throws its own wrapped exception for other hosts.
        if(!(context instanceof StockTakeActivity)){
            throw new IllegalStateException("base activity is not StockTakeActivity");
        }

        // A host that does not implement Callbacks only causes the ClassCastException to be
        // printed, and attachment continues.
        try{
            ((Callbacks) context)
                    .register(TAG, this);
        }catch(ClassCastException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.vBtnSave){
            //submit button
            if(! getConfig().hasPermission("AllowDailyCount")){
                DialogHelper.alert(requireContext()
                        , null
                        , getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission)
                        , true
                        , getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss)
                        , null)
                        .show();
                return;
            }

            // A positive stock-take limit overrides the general one. For example, general 100 with
            // stock-take 0 gives 100, while stock-take 50 gives 50.
            double qtyXlimit = getConfig().getDouble("inventoryRestrictedValue", 0d);
            double qtyXlimitForStockTake = getConfig().getDouble("inventoryRestrictedValue_StockTake", 0d);
            double xlimit = qtyXlimitForStockTake > 0 ? qtyXlimitForStockTake:qtyXlimit;

            // With a limit of 0 or less, no item is checked.
            if(xlimit > 0){
                for(StorageItem item : getStockTakePresenter().getStockTake().getItems()){
                    // An item blocks submission when its min or max quantity value exceeds the
                    // limit; null values are ignored. With a limit of 50, an item max of 60 shows
                    // the alert and the check stops at that first item.
                    if ( (item.getMinQuantityValue() != null && item.getMinQuantityValue() > xlimit) || (item.getMaxQuantityValue() != null && item.getMaxQuantityValue() > xlimit)){
                        DialogHelper.alert(requireContext()
                                , null
                                , getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError)
                                , true
                                , getString(R.string.general_dismiss)
                                , null)
                                .show();
                        return;
                    }
                }
            }

            // The submit starts only after confirmation, each time with a fresh random operation
            // id.
            DialogHelper.confirm(requireContext()
                    , null
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_submitStockTakeMsg)
                    , false
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_general_submit)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitStockTake(UUID.randomUUID().toString()); //operation id
                        }
                    }
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss)
                    , null)
                    .show();

        }
        else if(v.getId() == R.id.vBtnCancel){
            // Cancel needs AllowToCancelStockTake and skips the quantity limit check.
            if(! getConfig().hasPermission("AllowToCancelStockTake")){
                DialogHelper.alert(requireContext()
                        , null
                        , getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission)
                        , true
                        , getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss)
                        , null)
                        .show();
                return;
            }

            DialogHelper.confirm(requireContext()
                    , null
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_cancelStockTakeMsg)
                    , false
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_cancelStockTake)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelStockTake(UUID.randomUUID().toString()); //operation id
                        }
                    }
                    , getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss)
                    , null)
                    .show();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up in onViewCreated.
        View view = inflater.inflate(R.layout.com_obtevia_xilnex_module_stocktake_fragment_stock_take_action
                , container
                , false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * No action is taken on updates.
     */
    @Override
    public void onUpdated() {
    }
}
