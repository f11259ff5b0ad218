/*
 * Base for stock-take session screens that accepts only a BaseSessionActivity host and reads its
 * settings from that activity rather than from the global provider. Its listener callbacks do
 * nothing until a subclass overrides them.
 */
package app.stocktake.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.error.ExceptionWrapper;
import app.core.settings.Settings;
import app.storage.model.StockTakeEntity;

import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BaseSessionActivity;

public class SessionFragment extends Fragment implements StockTakeListener {

    @Override
    public void onStockTakeChanged(StockTakeEntity entity) {

    }

    @Override
    public void onStatusChanged(String status, boolean hasPendingTask) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Checked right after super.onAttach, so a wrong host fails at attach time instead of at
        // the first getConfig call.
        if(!(context instanceof BaseSessionActivity)){
            throw new ExceptionWrapper(new IllegalStateException("Can only be use with 'BaseSessionActivity'"));
        }
    }

    protected Settings getConfig(){
        // Before attachment there is no host, so the call fails with a wrapped exception.
        if(getHost() == null){
            throw new ExceptionWrapper(new IllegalStateException("This method cannot be called before #onAttach(context) method"));
        }
        if(getHost() instanceof BaseSessionActivity){
            return ((BaseSessionActivity) getActivity()).getConfig();
        }
        throw new IllegalStateException();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
