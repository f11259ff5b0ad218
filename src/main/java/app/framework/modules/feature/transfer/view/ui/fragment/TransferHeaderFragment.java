/*
 * Shows the note's header fields in text views. It is drawn once its view exists and again on each
 * note update from the host.
 */
package app.framework.modules.feature.transfer.view.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtevia.xilnex.mobilityeraman.R;

import app.framework.modules.feature.transfer.view.model.TransferNote;
import util.DateUtils;

/**
 * The header tab: the note's number, type, status, source outlet, date and author.
 */
public class TransferHeaderFragment extends TransferContentFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_header, container, false);
    }

    @Override
    public void updateNote(TransferNote note) {
        View view = getView();
        // Updates that come before the view exists are dropped; onViewCreated draws the note
        // later.
        if (view == null || note == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.vTransferNumber)).setText(note.getId() > 0
                ? getString(R.string.transfer_number, note.getNumber(), note.getId()) : getString(R.string.transfer_notSaved));
        ((TextView) view.findViewById(R.id.vTransferType)).setText(String.valueOf(note.getType()));
        ((TextView) view.findViewById(R.id.vTransferStatus)).setText(String.valueOf(note.getStatus()));
        ((TextView) view.findViewById(R.id.vTransferFrom)).setText(note.getSourceLocation());
        ((TextView) view.findViewById(R.id.vTransferDate)).setText(DateUtils.formatDate(
                note.getDate() != null ? note.getDate() : note.getCreatedDate()));
        ((TextView) view.findViewById(R.id.vTransferCreatedBy)).setText(note.getCreatedBy());
    }
}
