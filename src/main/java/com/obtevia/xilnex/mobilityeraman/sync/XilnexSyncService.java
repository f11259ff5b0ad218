/*
 * Keeps one static queue of scope-and-location requests and runs them one at a time. enqueue adds
 * a request and calls next, which takes the head, picks a since timestamp and starts fetchPage.
 * The page callbacks store rows in the session Realm, then either fetch the following page or save
 * the scope status and call next again. All state is static and shared by every caller, and a
 * callback whose request is no longer the running one does nothing, which lets stopSync discard
 * responses still in flight.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.obtevia.xilnex.core.sync.SyncManager;
import com.obtevia.xilnex.core.sync.SyncScopeStatus;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import app.core.inventory.stock.model.cache.ItemSerial;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.BaseApi;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;
import app.inventory.cache.AltSerialRecord;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.ItemVendor;
import app.inventory.cache.PackageItem;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.stocktake.profile.StockTakeProfile;
import app.stocktake.segment.SegmentCondition;
import app.storage.model.Cell;
import lib.core.app.module.data.stocktake.ProfileAssignment;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the sync scopes into the session's local store, one request at a time. Each scope is
 * fetched page by page from sync/{scope}: in full when it has no status yet, else only what changed
 * since its last sync. Failed requests are retried later by SyncRetryWorker.
 */
public class XilnexSyncService {
    /** The scopes in sync order, with the model each one's rows are stored as. */
    static final Map<String, Class<? extends RealmModel>> SCOPES = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order, which is the order syncAll queues the scopes.
        // Some keys share one model class, such as the barcode and matrix scopes or the two stock
        // scopes, so their rows go to the same model.
        SCOPES.put("sync.scope.item", ProductPricing.class);
        SCOPES.put("sync.scope.barcodeLookup", BarcodeItem.class);
        SCOPES.put("sync.scope.matrixItem", BarcodeItem.class);
        SCOPES.put("sync.scope.packageItem", PackageItem.class);
        SCOPES.put("sync.scope.uniqueItem", ItemSerial.class);
        SCOPES.put("sync.scope.alternateUniqueItem", AltSerialRecord.class);
        SCOPES.put("sync.scope.batchItem", BatchRecord.class);
        SCOPES.put("sync.scope.stock.global", Stock.class);
        SCOPES.put("sync.scope.stock", Stock.class);
        SCOPES.put("sync.scope.itemVendor", ItemVendor.class);
        SCOPES.put("sync.scope.profile", StockTakeProfile.class);
        SCOPES.put("sync.scope.profileItem", SegmentCondition.class);
        SCOPES.put("sync.scope.profileLocation", ProfileAssignment.class);
        SCOPES.put("sync.scope.cell", Cell.class);
    }

    /**
     * Volley tag set on every sync request, so stopSync can cancel all of them in one call.
     */
    private static final Object TAG = XilnexSyncService.class;
    private static final Deque<SyncRequest> queue = new ArrayDeque<>();
    /**
     * Requests whose last attempt failed; retry and stopSync empty it.
     */
    private static final List<SyncRequest> failed = new ArrayList<>();
    /** Queued requests that download everything, whatever their scope's last sync. */
    private static final Set<SyncRequest> fromStartRequests = new HashSet<>();
    /**
     * Request whose pages are being fetched, or null when idle; callbacks compare against it by
     * identity.
     */
    private static SyncRequest running;

    private XilnexSyncService() {
    }

    /**
     * Queues every scope for the session's location.
     */
    public static void syncAll(Context context) {
        Settings settings = SettingsProvider.getInstance().getSettings();
        // Without settings there is no location to sync, so nothing is queued.
        if (settings == null) {
            return;
        }
        for (String scopeKey : SCOPES.keySet()) {
            enqueue(context, false, SyncRequest.create(scopeKey, settings.getLocationId()));
        }
    }

    /**
     * Queues one scope. A request already waiting is not queued twice.
     *
     * @param fromStart download everything, whatever the scope's last sync.
     */
    public static void enqueue(Context context, boolean fromStart, SyncRequest request) {
        // Only waiting requests are checked, so a request equal to the one running is queued again
        // and runs after it.
        if (!queue.contains(request)) {
            queue.add(request);
        }
        // The flag is recorded even when the request was already waiting, so a request queued
        // earlier as incremental becomes a full download.
        if (fromStart) {
            fromStartRequests.add(request);
        }
        // Starts work only when nothing is running; otherwise the request waits for the current
        // one to finish.
        next(context.getApplicationContext());
    }

    /**
     * Drops the queue and cancels the request under way.
     */
    public static void stopSync(Context context) {
        queue.clear();
        failed.clear();
        fromStartRequests.clear();
        // Clearing running makes any callback still in flight return early, because its request no
        // longer matches.
        running = null;
        EventBus.getInstance().cancel(TAG);
    }

    /**
     * Queues again the requests that failed.
     */
    public static void retry(Context context) {
        // Taking a copy and then clearing queues each failed request once, and the list starts
        // empty for new failures.
        List<SyncRequest> again = new ArrayList<>(failed);
        failed.clear();
        for (SyncRequest request : again) {
            enqueue(context, false, request);
        }
    }

    private static void next(Context context) {
        if (running != null || queue.isEmpty()) {
            return;
        }
        Settings settings = SettingsProvider.getInstance().getSettings();
        if (settings == null) {
            // Without settings no request can run, so the waiting ones are dropped.
            queue.clear();
            return;
        }
        running = queue.poll();
        String since = null;
        // A fromStart request is taken out of the set and keeps since null. Any other request uses
        // the scope's saved timestamp, or null when the scope has no status yet, which also means
        // a full download.
        if (!fromStartRequests.remove(running)) {
            SyncManager syncManager = new SyncManager(settings);
            SyncScopeStatus status = syncManager.getStatus(running.getScopeKey());
            if (status != null) {
                since = status.getLastSyncTimestamp();
            }
            syncManager.close();
        }
        // Paging starts at 1, and since stays the same for every page of this run.
        fetchPage(context, settings, running, since, 1);
    }

    private static void fetchPage(final Context context, final Settings settings, final SyncRequest request, final String since, final int page) {
        new SyncApi().fetchPage(request, since, page, result -> {
            // Identity check: once stopSync has run or another request is running, late responses
            // are ignored.
            if (request != running) {
                return;
            }
            Realm realm = RealmProvider.getRealm(settings);
            try {
                // Each page is stored in its own transaction, so pages already stored stay if a
                // later page fails. The status below is only saved after the last page.
                realm.executeTransaction(r -> r.createOrUpdateAllFromJson(SCOPES.get(request.getScopeKey()), result.rows.toString()));
            } finally {
                realm.close();
            }
            if (result.hasMore) {
                fetchPage(context, settings, request, since, page + 1);
                return;
            }
            SyncManager syncManager = new SyncManager(settings);
            // since == null marks the run as full. The last page's server timestamp becomes the
            // since of the next incremental run: a scope saved with timestamp T fetches pages 1 to
            // n with since=T, then stores the timestamp from page n.
            syncManager.saveStatus(request.getScopeKey(), since == null, result.timestamp);
            syncManager.close();
            running = null;
            next(context);
        }, error -> {
            if (request != running) {
                return;
            }
            // The request is set aside instead of being retried now, and the queue moves on to the
            // next scope.
            failed.add(request);
            scheduleRetry(context);
            running = null;
            next(context);
        });
    }

    private static void scheduleRetry(Context context) {
        // REPLACE under one unique name keeps a single pending retry job and restarts its
        // one-minute delay at each failure.
        WorkManager.getInstance(context).enqueueUniqueWork("sync.retry", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(SyncRetryWorker.class).setInitialDelay(1, TimeUnit.MINUTES).build());
    }

    /** One page of a scope: its rows, whether more follow, and the server's sync timestamp. */
    static class SyncPage {
        /**
         * Filled by Gson when the response body is parsed as ApiResponse<SyncPage>.
         */
        JsonArray rows;
        boolean hasMore;
        String timestamp;
    }

    static class SyncApi extends BaseApi {

        void fetchPage(SyncRequest request, String since, int page, Response.Listener<SyncPage> listener, Response.ErrorListener errorListener) {
            // Example: scope key K, page 2, location L and since T give
            // sync/K?page=2&location=L&since=T under the base URI.
            android.net.Uri.Builder builder = buildUri().appendPath("sync").appendPath(request.getScopeKey())
                    .appendQueryParameter("page", Integer.toString(page));
            if (request.getLocationId() != null) {
                builder.appendQueryParameter("location", request.getLocationId());
            }
            if (since != null) {
                builder.appendQueryParameter("since", since);
            }
            ApiRequest<Object, ApiResponse<SyncPage>> apiRequest = new ApiRequest<>(Request.Method.GET, builder.build().toString(),
                    new TypeToken<ApiResponse<SyncPage>>() {
                    }.getType(), null, apiResponse -> {
                        // A response without data or rows goes to the error path, so it counts as
                        // a failed request.
                        if (apiResponse != null && apiResponse.getData() != null && apiResponse.getData().rows != null) {
                            listener.onResponse(apiResponse.getData());
                        } else {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }, errorListener, getHeaders());
            apiRequest.setTag(TAG);
            // Caching is off, so each page is fetched from the server.
            apiRequest.setShouldCache(false);
            EventBus.getInstance().add(apiRequest);
        }
    }
}
