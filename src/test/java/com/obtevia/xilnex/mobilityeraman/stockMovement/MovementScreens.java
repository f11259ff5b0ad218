/*
 * On-screen steps shared by the stock movement tests: reaching a listing through the home menu and
 * hub, opening the single submitted document from a listing's history tab, feeding a barcode to
 * the scanner, and reading dialog text and line counts. The helpers return activities, or
 * controllers built from the intents the previous screen started, because Robolectric records
 * those intents and does not launch them. Most steps call idle so that posted work has run before
 * the caller reads any views.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockMovementCreateActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** What the stock movement tests do on screen, as a person would. */
final class MovementScreens {
    /**
     * A holder for static helpers only, so it is never instantiated.
     */
    private MovementScreens() {
    }

    static String dialogMessage() {
        // Reads the standard message view, so this only works on dialogs that show a plain
        // message.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the requested type, which is enough when a tab
        // holds one fragment of each class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Fails the calling test outright when no fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Home menu, stock-movement tab, the hub, then the hub's tile at the given place. */
    static <A extends Activity> ActivityController<A> openFromHub(int tile, Class<A> listing) {
        // The hub is built from the intent for item 0 of the home menu's stock-movement category.
        StockMovementCreateActivity hub = Robolectric.buildActivity(StockMovementCreateActivity.class,
                fromHomeMenu(MenuRegistry.CATEGORY_STOCK_MOVEMENT, 0)).setup().get();
        RecyclerView tiles = laidOut(hub.findViewById(R.id.vRecyclerView));
        // The hub must show exactly five tiles; the tests use positions 0, 3 and 4.
        assertEquals(5, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        // Returns the controller rather than the activity, so callers can pause, resume or
        // recreate the listing later.
        return Robolectric.buildActivity(listing, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /** Back on the listing, the history tab's one submitted document, opened. */
    static <A extends Activity> A openFromHistory(ActivityController<? extends FragmentActivity> listController,
                                                  Class<? extends Fragment> historyTab, Class<A> document) throws Exception {
        FragmentActivity list = listController.get();
        // Takes the listing through pause and resume, as returning to it would, before switching
        // to the history tab at pager position 1.
        listController.pause().resume();
        ((ViewPager) list.findViewById(R.id.vViewPager)).setCurrentItem(1);
        RecyclerView rows = fragment(list, historyTab).getView().findViewById(R.id.vRecyclerView);
        // The history loads in the background, so the test polls until exactly one row is there,
        // the submitted document.
        TestSupport.waitFor("the history", () -> rows.getAdapter().getItemCount() == 1);
        laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(document, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Hands the scanner a code as the camera would. */
    static void scan(Activity activity, String code) throws Exception {
        // The decorated view wraps the BarcodeView that holds the decode callback.
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.vScannerView)).getBarcodeView();
        // BarcodeView keeps its callback in a private field named "callback", read by reflection.
        // It is set only while scanning is active, so callers switch the camera on first, or the
        // call fails with a null callback.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        idle();
    }

    static int lineCount(Activity activity) {
        // The count is read from the adapter, so lines still count even when they are not laid out
        // on screen.
        return ((RecyclerView) activity.findViewById(R.id.vScannedItemsRecyclerView)).getAdapter().getItemCount();
    }
}
