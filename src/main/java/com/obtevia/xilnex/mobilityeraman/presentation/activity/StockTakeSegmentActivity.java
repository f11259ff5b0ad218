/*
 * Lists the open stock-take segments and lets the user start creating a new one. onCreate binds
 * the views and builds the store and adapter. onStart reloads the list from the store each time
 * the screen becomes visible, so a segment added in StockTakeSegmentCreateActivity shows up on
 * return. onDestroy closes the store. ButterKnife fills the views, so the bound fields can be read
 * only after ButterKnife.bind.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.network.EventBus;
import app.storage.model.SegmentStore;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.adapter.StockTakeSegmentAdapter;

import java.util.List;

public class StockTakeSegmentActivity extends AuthenticatedActivity implements View.OnClickListener
{
    /**
     * Bound fields are package-private because the binding class assigns them directly.
     */
    @BindView(R.id.vRootContainer)
    CoordinatorLayout vRootContainer;

    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @BindView(R.id.vCreateSegmentButton)
    FloatingActionButton vCreateSegmentButton;

    private SegmentStore presenter;

    private StockTakeSegmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_stock_take_segment);
        // ButterKnife.bind finds StockTakeSegmentActivity_ViewBinding and runs it against the
        // window's decor view, so it must follow setContentView or the required views are not
        // found.
        ButterKnife.bind(this);

        vCreateSegmentButton.setOnClickListener(this);

        this.presenter = new SegmentStore(getSession());
        // The adapter starts with no data; loadSegments supplies the list from onStart.
        this.adapter = new StockTakeSegmentAdapter(null);
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    protected void loadSegments()
    {
        // status 1 selects the open segments
        List openSegments = presenter.getSegmentsByStatus(1);
        adapter.updateSegments(openSegments);
        // An empty result swaps the list for the message view; clearing its click listener means
        // tapping the message does nothing.
        if (openSegments.size() == 0)
        {
            vErrorRetryView.setErrorDescription(
                    getString(R.string.stockTake_noOpenSegments));
            vErrorRetryView.setOnClickListener(null);
            vErrorRetryView.setVisibility(View.VISIBLE);
            vRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            vErrorRetryView.setVisibility(View.GONE);
            vRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.vCreateSegmentButton)
        {
            StockTakeSegmentCreateActivity.start(StockTakeSegmentActivity.this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This activity owns the store: it is made in onCreate and closed here.
        presenter.close();
        EventBus.getInstance().cancel(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        loadSegments();
    }
}
