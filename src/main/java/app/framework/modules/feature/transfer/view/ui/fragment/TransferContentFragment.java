/*
 * Base of each transfer tab. On attach it registers with the hosting activity, which must
 * implement the fragment host contract, under the tag it was added with. The presenter comes from
 * the activity, which must also be a TransferView. Once the views exist, the tab draws the
 * presenter's current note, so a note that arrived earlier is not lost. Messages, errors and
 * statuses are written in color to a shared message line.
 */
package app.framework.modules.feature.transfer.view.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obtevia.xilnex.mobilityeraman.R;

import app.framework.modules.feature.common.ui.contract.FragmentContract;
import app.framework.modules.feature.transfer.presenter.TransferPresenter;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;

/**
 * A tab of a transfer screen. It registers with its host on attach, shows the host's messages in
 * its message line, and shows the presenter's note as soon as its views exist.
 */
public abstract class TransferContentFragment extends Fragment implements TransferContentListener {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((FragmentContract.FragmentHost) context).onFragmentAttached(getTag(), this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TransferPresenter presenter = getPresenter();
        // Subclasses ignore updates while they have no view, so the note is drawn here once the
        // view exists.
        if (presenter != null && presenter.getTransferNote() != null) {
            updateNote(presenter.getTransferNote());
        }
    }

    protected TransferPresenter getPresenter() {
        // Valid only while attached, because requireActivity throws otherwise.
        return ((TransferView) requireActivity()).getPresenter();
    }

    @Override
    public void showMessage(String message, boolean success) {
        showLine(message, success ? R.color.green_400 : R.color.red_400);
    }

    @Override
    public void showError(String message) {
        showLine(message, R.color.red_400);
    }

    @Override
    public void showStatus(String status) {
        showLine(status, R.color.black_alpha87);
    }

    private void showLine(String text, int color) {
        // Does nothing when the view is gone or the layout has no message line.
        TextView line = getView() == null ? null : getView().findViewById(R.id.vTransferMessage);
        if (line != null) {
            line.setText(text);
            line.setTextColor(ContextCompat.getColor(requireContext(), color));
        }
    }
}
