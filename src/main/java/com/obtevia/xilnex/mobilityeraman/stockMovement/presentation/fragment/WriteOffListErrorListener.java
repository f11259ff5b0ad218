package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import c.a.a.p;
import c.a.a.u;
import common.lib.network.ErrorMessageHelper;

import java.util.Date;

/**
 * Failure callback for loadHistory. It shows the message derived from the error, and a tap on the
 * message view repeats the same range.
 */
class WriteOffListErrorListener implements p.a_2 {
    final WriteOffHistoryListingFragment historyFragment;
    final Date fromDate;
    final Date toDate;

    WriteOffListErrorListener(WriteOffHistoryListingFragment historyFragment, Date fromDate, Date toDate) {
        this.historyFragment = historyFragment;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void a(u error) {
        historyFragment.vLoadingIcon.a();
        historyFragment.vRecyclerView.setVisibility(View.INVISIBLE);

        historyFragment.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(error));
        historyFragment.vErrorRetryView.setOnClickListener(new ErrorRetryClickListener(this));
        historyFragment.vErrorRetryView.setVisibility(View.VISIBLE);

    }
}
