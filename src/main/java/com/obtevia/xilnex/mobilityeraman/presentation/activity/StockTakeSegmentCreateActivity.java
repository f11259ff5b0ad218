/*
 * Hosts the screens for creating a stock-take segment: onCreate places StockTakeCreateInfoFragment
 * in the root container, and the back and up actions call delete on the store with name before
 * popping the fragment back stack. The SegmentStore is built from the session in onCreate and
 * closed in onDestroy.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.storage.model.SegmentStore;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.StockTakeCreateInfoFragment;

public class StockTakeSegmentCreateActivity extends AuthenticatedActivity
{
    /**
     * StockTakeSegmentActivity opens this screen through here, with no extras.
     */
    public static void start(Context context)
    {
        Intent starter = new Intent(context, StockTakeSegmentCreateActivity.class);
        context.startActivity(starter);
    }

    @BindView(R.id.vRootContainer)
    View vRootContainer;

    private SegmentStore presenter;

    private String name = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only forwards to the superclass, which passes results on to the hosted fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        presenter.delete(name);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_take_segment_create);
        ButterKnife.bind(this);
        this.presenter = new SegmentStore(getSession());

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StockTakeCreateInfoFragment infoFragment = new StockTakeCreateInfoFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The info fragment is added without a back stack entry, so it stays as the base screen.
        ft.add(R.id.vRootContainer, infoFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        presenter.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            presenter.delete(name);
            // Example: with one entry on the back stack, up returns to the previous fragment; with
            // none, it closes the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
