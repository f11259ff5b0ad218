/*
 * Base for purchase-order segment screens that refuses any host other than
 * BasePurchaseOrderActivity and leaves onPurchaseOrderChanged empty for subclasses to fill. Its
 * settings come from the shared provider through BaseFragment.
 */
package app.stocktake.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.error.ExceptionWrapper;
import app.stocktake.view.SegmentFragmentView;
import app.storage.model.StockTakeSegment;

import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BasePurchaseOrderActivity;

public class PurchaseOrderFragment extends BaseFragment implements SegmentFragmentView {

    @Override
    public void onPurchaseOrderChanged(StockTakeSegment order) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host of the wrong type fails at attach time, wrapped in ExceptionWrapper.
        if(!(context instanceof BasePurchaseOrderActivity)){
            throw new ExceptionWrapper(new IllegalStateException("Can only be use with 'BasePurchaseOrderActivity'"));
        }
    }
}
