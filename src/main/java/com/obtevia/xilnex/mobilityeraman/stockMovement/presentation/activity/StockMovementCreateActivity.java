/*
 * Shows a fixed menu of five stock movement shortcuts (receiving, stock return, write-off, IBT-to
 * and IBT-from) in a vertical RecyclerView, and tapping a row opens that type's listing screen.
 * onCreate builds one CreateMenuItem per shortcut from a title string, an icon and a click
 * listener, collects them in display order and hands the list to StockMovementCreateMenuAdapter.
 * The screen is built only when the inherited session exists, and the Up button just finishes the
 * activity.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.StockMovementCreateMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity listing the stock movement types that can be created.
 */
public class StockMovementCreateActivity extends AuthenticatedActivity {

    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    /**
     * Rebuilt in onCreate, and the order items are added there is the order the adapter shows
     * them.
     */
    private List<StockMovementCreateMenuAdapter.CreateMenuItem> menuItems = new ArrayList<>();

    /**
     * Starts this screen with no extras; the caller's context both builds the intent and launches
     * it.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StockMovementCreateActivity.class));
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the layout is never set and the views are never bound, so the return
        // must come before any view access below.
        if (getSession() == null) {
            return;
        }

        setContentView(R.layout.activity_stock_movement_create);
        // Binding must follow setContentView, because it looks the annotated views up in the
        // layout just inflated.
        ButterKnife.bind(this);

        // Enable the "Up" button for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Setup receiving shortcut
        StockMovementCreateMenuAdapter.CreateMenuItem receivingItem = new StockMovementCreateMenuAdapter.CreateMenuItem(
                getString(R.string.menu_stockMovement_receiving),
                R.drawable.ic_receiving, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each listener starts its target with the clicked view's context rather than a
                // captured activity reference.
                ReceivingListActivity.start(v.getContext());
            }
        });

        // Setup stock return shortcut
        StockMovementCreateMenuAdapter.CreateMenuItem stockReturnItem = new StockMovementCreateMenuAdapter.CreateMenuItem(
                getString(R.string.menu_stockMovement_stockReturn),
                R.drawable.ic_stock_return, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockReturnListingActivity.start(v.getContext());
            }
        });

        // Setup write-off shortcut
        StockMovementCreateMenuAdapter.CreateMenuItem writeOffItem = new StockMovementCreateMenuAdapter.CreateMenuItem(
                getString(R.string.menu_stockMovement_writeOff),
                R.drawable.ic_write_off, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WriteOffListingActivity.start(v.getContext());
            }
        });

        // Setup ibt-to shortcut
        StockMovementCreateMenuAdapter.CreateMenuItem ibtToItem = new StockMovementCreateMenuAdapter.CreateMenuItem(
                getString(R.string.menu_stockMovement_ibtTo),
                R.drawable.ic_ibt_to, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two IBT screens are opened through launch, unlike the three shortcuts above,
                // which use start.
                IbtToListingActivity.launch(v.getContext());
            }
        });

        // Setup ibt-from shortcut
        StockMovementCreateMenuAdapter.CreateMenuItem ibtFromItem = new StockMovementCreateMenuAdapter.CreateMenuItem(
                getString(R.string.menu_stockMovement_ibtFrom),
                R.drawable.ic_ibt_from, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IbtFromListingActivity.launch(v.getContext());
            }
        });


        // Five items in all, with receiving at position 0 and IBT-from at position 4.
        menuItems = new ArrayList<>();
        menuItems.add(receivingItem);
        menuItems.add(stockReturnItem);
        menuItems.add(writeOffItem);
        menuItems.add(ibtToItem);
        menuItems.add(ibtFromItem);

        StockMovementCreateMenuAdapter createMenuAdapter = new StockMovementCreateMenuAdapter(menuItems);
        vRecyclerView.setAdapter(createMenuAdapter);
        // The item list is fixed once the adapter is set, which is why the fixed-size hint below
        // is given.
        vRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vRecyclerView.setHasFixedSize(true);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is consumed here; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
