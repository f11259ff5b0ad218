/*
 * Checks the synced local catalogue directly, with no screen: how a typed code resolves to an item
 * kind, how prices and dated outlet prices are chosen, and how stock totals add up. Each test
 * starts a StubServer, signs in and syncs everything. Each test ends by emptying the stores and
 * stopping the server.
 */
package app.stock.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtevia.xilnex.mobilityeraman.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.core.settings.Settings;
import app.inventory.PriceType;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import stubserver.StubServer;

/**
 * The catalogue as the screens read it after a sync from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemCatalogueTest {
    private StubServer server;
    private Settings session;

    @Before
    public void syncCatalogue() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
        TestSupport.syncAll(session);
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }

    /** Names the visitor method a code reaches, with the item's code or the message. */
    private String visit(String code) {
        // Uses a fresh DataManager for each lookup, set to the session's outlet so codes are
        // matched for that outlet, and disposes of it afterwards.
        DataManager items = new DataManager(session);
        items.setOutlet(session.getOutlet());
        // A one-slot array lets the anonymous visitor write its result. The array is read right
        // after fetchItems with no wait, so the result is null unless the visitor was called
        // before fetchItems returned.
        String[] seen = new String[1];
        items.fetchItems(RuntimeEnvironment.getApplication(), code, new ItemSource.ItemVisitor() {
            @Override public void visitMessage(String message) { seen[0] = "message " + message; }
            @Override public void visitNormal(NormalItem item) { seen[0] = "normal " + item.getItemId(); }
            @Override public void visitPrepack(PrepackItem item) { seen[0] = "prepack " + item.getItemId(); }
            @Override public void visitPostpack(PostpackItem item) { seen[0] = "postpack " + item.getItemId(); }
            @Override public void visitSerial(SerialItem item) { seen[0] = "serial " + item.getItemId() + " " + item.getSerialNumber(); }
            @Override public void visitMatrix(MatrixItem item) { seen[0] = "matrix " + item.getItemId(); }
            @Override public void visitMatrixVariant(MatrixVariantItem item) { seen[0] = "variant " + item.getItemId(); }
            @Override public void visitBundle(BundleItem item) { seen[0] = "bundle " + item.getItemId(); }
            @Override public void visitOther(ItemResult result) { seen[0] = "other"; }
        });
        items.dispose();
        return seen[0];
    }

    @Test
    public void aBarcodeOrCodeResolvesToItsItemKind() {
        // Each code lands on one visitor method. A barcode can name a matrix variant (102), while
        // the name jeans reaches the matrix item with the same id. A serial number comes back
        // together with the item that carries it.
        assertEquals("normal 101", visit("9550000000011"));
        assertEquals("variant 102", visit("9550000000028"));
        assertEquals("matrix 102", visit("jeans"));
        assertEquals("prepack 103", visit("9550000000042"));
        assertEquals("postpack 104", visit("COFFEE-BOX"));
        assertEquals("serial 106 SN-0001", visit("SN-0001"));
        // A barcode kept for another outlet only is not found at this one.
        assertEquals("message 9550000000059", visit("9550000000059"));
    }

    @Test
    public void priceResolvesFromClientThenGroupThenOutletThenTheItemsOwn() {
        ItemRepository items = new ItemRepository(session);
        ProductPricing shirt = items.findPricing(101);
        // The expected values trace the order. Client 7 gets 15, and client 8 gets 16 for group
        // vip. With group Staff and client 0, the lower-case outlet out2 still gets 17. OUT1 with
        // neither group nor client gets 18, the wholesale price the look-up screen shows.
        assertEquals(15.0, shirt.resolvePrice(PriceType.WHOLESALE_PRICE, "OUT2", "VIP", 7L), 0);
        assertEquals(16.0, shirt.resolvePrice(PriceType.WHOLESALE_PRICE, "OUT2", "vip", 8L), 0);
        assertEquals(17.0, shirt.resolvePrice(PriceType.WHOLESALE_PRICE, "out2", "Staff", 0L), 0);
        assertEquals(18.0, shirt.resolvePrice(PriceType.WHOLESALE_PRICE, "OUT1", null, null), 0);
        // The base price matches group and outlet exactly and falls back to the item's cost.
        assertEquals(24.0, shirt.resolveBasePrice("OUT2", "vip", null), 0);
        assertEquals(10.0, shirt.resolveBasePrice("out2", null, null), 0);
        items.close();
    }

    /**
     * Builds the given day at 12:00 UTC, turning the 1-based month into Calendar's 0-based one.
     * The instant then lies on that calendar day in any zone within twelve hours of UTC.
     */
    private static Date day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0);
        return calendar.getTime();
    }

    @Test
    public void theOutletPriceIsTheActiveRowDatedForTheDay() {
        ItemRepository items = new ItemRepository(session);
        ProductPricing shirt = items.findPricing(101);
        // Two dated OUT1 rows answer 21.5 and 23.5 for days inside each row. A day before both
        // rows, and an outlet with no dated rows, return null rather than a fallback price.
        assertEquals(21.5, shirt.findActiveOutletPrice("OUT1", null, day(2026, 3, 15)), 0);
        assertEquals(23.5, shirt.findActiveOutletPrice("OUT1", null, day(2026, 8, 1)), 0);
        assertNull(shirt.findActiveOutletPrice("OUT1", null, day(2025, 12, 31)));
        assertNull(shirt.findActiveOutletPrice("OUT2", null, day(2026, 3, 15)));
        items.close();
    }

    @Test
    public void stockTotalsAddTheLevelsToTheOutletsOwnQuantity() {
        StockDao stock = new StockDao(session);
        // OUT1 totals 16 on hand and 13 available, the same figures the look-up screen shows in
        // its first outlet row; OUT2 totals 5.
        Stock here = stock.findForItemAndOutlet(101, "OUT1", false);
        assertEquals(16.0, here.getTotalOnHand(), 0);
        assertEquals(13.0, here.getTotalAvailable(), 0);
        assertEquals(5.0, stock.findForItemAndOutlet(101, "OUT2", false).getTotalOnHand(), 0);
        stock.close();
    }
}
