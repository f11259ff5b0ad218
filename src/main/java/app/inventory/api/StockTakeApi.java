/*
 * Builds REST calls for stock takes and their segments under the base URI plus a stockTake path
 * segment, and queues each request on the shared EventBus instance. Stock takes travel in
 * StockTakeRequest wrappers and reach callers as ProductModel; segments travel in SegmentRequest
 * wrappers and reach callers as StockIssue; custom fields arrive in a CustomFieldsHolder.
 * saveSegment and saveStockTake pick the create or update method from the object's id, so callers
 * need not track whether an object was stored before. Each request method builds its URL, captures
 * a Gson response type, reads headers, installs an unwrapping listener, then tags, sets caching
 * and enqueues.
 */
package app.inventory.api;

import android.net.Uri;

import app.inventory.model.CustomField;
import app.inventory.model.CustomFieldsHolder;
import app.inventory.model.ProductModel;
import app.inventory.model.SegmentRequest;
import app.inventory.model.StockIssue;
import app.inventory.model.StockTakeRequest;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import util.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockTakeApi extends BaseApi {

    /**
     * All endpoints derive from this builder. Segment endpoints add a further segment path, giving
     * base/stockTake/segment/...
     */
    @Override
    protected Uri.Builder buildUri() {
        Uri.Builder builder = super.buildUri();
        builder.appendPath("stockTake");
        return builder;
    }

    /**
     * The listener receives the stock take that the cancel reply contains. shouldCache is set on
     * this PUT just as on the reads.
     */
    public void cancelStockTake(long stockTakeId, final Listener<ProductModel> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 7 gives base/stockTake/7/Cancel, sent as a PUT with no body. The action
        // segment is capitalized exactly as written.
        String apiUrl = buildUri().appendPath(Long.toString(stockTakeId)).appendPath("Cancel").build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        // The reply is unwrapped through getStockTakeResult, which is the object the
        // Listener<ProductModel> receives.
        ApiRequest<Object, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(Request.Method.PUT, apiUrl, responseType, null,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        // Success needs the response, data and stock take result all non-null.
                        // Otherwise a new ApiError goes to errorListener, but only when a listener
                        // was supplied.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakeResult() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    /**
     * segmentHeader must be non-null because its id is read while building the URL. A null
     * argument throws before any request is queued.
     */
    public void cancelSegment(String commandId, StockIssue segmentHeader, final Listener<StockIssue> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: segment id 15 gives base/stockTake/segment/15/cancel.
        String apiUrl = buildUri()
                .appendPath("segment")
                .appendPath(Long.toString(segmentHeader.getId()))
                .appendPath("cancel")
                .build().toString();

        Type responseType = new TypeToken<ApiResponse<SegmentRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        // The whole segment, not just its id, is sent as the PUT body inside a SegmentRequest.
        // Here the local name request is the body and apiRequest is the network request.
        SegmentRequest request = new SegmentRequest(segmentHeader);

        ApiRequest<SegmentRequest, ApiResponse<SegmentRequest>> apiRequest = new ApiRequest<>(commandId, Request.Method.PUT, apiUrl, responseType,
                request,
                new Listener<ApiResponse<SegmentRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<SegmentRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getSegment() != null) {
                            listener.onResponse(apiResponse.getData().getSegment());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        apiRequest.setTag(listenerState);
        apiRequest.setShouldCache(shouldCache);
        EventBus.getInstance().add(apiRequest);
    }

    /**
     * stockTake must be non-null because its id is read to build the URL.
     */
    public void completeStockTake(String commandId, ProductModel stockTake, final Listener<ProductModel> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 7 gives base/stockTake/7/Complete.
        String apiUrl = buildUri().appendPath(String.valueOf(stockTake.getId())).appendPath("Complete").build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();


        // This PUT carries commandId but no body; the stockTake argument contributes only its id
        // to the path.
        ApiRequest<Object, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(commandId, Request.Method.PUT, apiUrl, responseType, null,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakeResult() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void addSegment(String commandId, StockIssue segment, final Listener<StockIssue> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // New segments are POSTed to the segment collection with no id in the path. The listener
        // receives the segment from the reply, not the object passed in.
        String apiUrl = buildUri()
                .appendPath("segment")
                .build().toString();

        Type responseType = new TypeToken<ApiResponse<SegmentRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<SegmentRequest, ApiResponse<SegmentRequest>> request = new ApiRequest<>(commandId, Request.Method.POST, apiUrl, responseType, new SegmentRequest(segment),
                new Listener<ApiResponse<SegmentRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<SegmentRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getSegment() != null) {
                            listener.onResponse(apiResponse.getData().getSegment());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void createStockTake(String commandId, ProductModel stockTake, List<Long> productIdList, final Listener<ProductModel> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Creation POSTs to the stockTake root itself.
        String apiUrl = buildUri().build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        // The product id list is attached only on this create path; updateStockTake builds the
        // same wrapper without it.
        StockTakeRequest stockTakeRequest = new StockTakeRequest();
        stockTakeRequest.setStockTake(stockTake);
        stockTakeRequest.setProductIds(productIdList);


        ApiRequest<StockTakeRequest, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(commandId, Request.Method.POST, apiUrl, responseType, stockTakeRequest,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakeResult() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getCustomFields(final Listener<List<CustomField>> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Custom field definitions are fetched from base/stockTake/segment/customfield, with no id
        // or filter.
        String apiUrl = buildUri().appendPath("segment").appendPath("customfield").build().toString();

        Type responseType = new TypeToken<ApiResponse<CustomFieldsHolder>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<CustomFieldsHolder>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<CustomFieldsHolder>>() {

                    @Override
                    public void onResponse(ApiResponse<CustomFieldsHolder> apiResponse) {
                        // An empty list from getCustomFields counts as success; only a null list
                        // is turned into an ApiError.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getCustomFields() != null) {
                            listener.onResponse(apiResponse.getData().getCustomFields());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getStockTake(long id, final Listener<ProductModel> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 7 gives a GET of base/stockTake/7.
        String apiUrl = buildUri().appendPath(Long.toString(id)).build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        // Only the data wrapper is checked, so a null stock take result inside
                        // non-null data reaches the listener as null instead of going to
                        // errorListener.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getSegment(long id, final Listener<StockIssue> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 15 gives base/stockTake/segment/15, the same path that updateSegment uses
        // with PUT.
        String apiUrl = buildUri()
                .appendPath("segment")
                .appendPath(Long.toString(id))
                .build().toString();

        Type responseType = new TypeToken<ApiResponse<SegmentRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<SegmentRequest>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<SegmentRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<SegmentRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getSegment() != null) {
                            listener.onResponse(apiResponse.getData().getSegment());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getSegments(Date fromDate, Date toDate, String outlet, boolean showAll, final Listener<List<StockIssue>> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        Uri.Builder builder = buildUri().appendPath("segment");

        // showAll is always sent, as the text true or false, while the dates and outlet are added
        // only when non-null. Example: showAll false with only outlet A1 gives
        // segment?showAll=false&outlet=A1.
        builder.appendQueryParameter("showAll", String.valueOf(showAll));

        // The segment list names its date parameters datefrom and dateto, while getStockTakes uses
        // issuedateFrom and issuedateTo.
        if (fromDate != null)
            builder.appendQueryParameter("datefrom", DateUtils.formatDate(fromDate));

        if (toDate != null)
            builder.appendQueryParameter("dateto", DateUtils.formatDate(toDate));

        if (outlet != null)
            builder.appendQueryParameter("outlet", outlet);

        String apiUrl = builder.build().toString();

        Type responseType = new TypeToken<ApiResponse<SegmentRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<SegmentRequest>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<SegmentRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<SegmentRequest> apiResponse) {
                        // The list is read through getSegments, the plural counterpart of
                        // getSegment on the same SegmentRequest wrapper. An empty list counts as
                        // success.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getSegments() != null) {
                            listener.onResponse(apiResponse.getData().getSegments());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getStockTakes(Date fromDate, Date toDate, String outlet, boolean showAll, final Listener<List<ProductModel>> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Stock take listing queries the stockTake root itself with parameters, without a list or
        // query sub-path.
        Uri.Builder builder = buildUri();

        builder.appendQueryParameter("showAll", String.valueOf(showAll));
        // Every listing call fixes stockTakeType to StockTake, so this method cannot select
        // another type.
        builder.appendQueryParameter("stockTakeType", "StockTake");

        if (fromDate != null)
            builder.appendQueryParameter("issuedateFrom", DateUtils.formatDate(fromDate));

        if (toDate != null)
            builder.appendQueryParameter("issuedateTo", DateUtils.formatDate(toDate));

        // Unlike the date filters above, outlet is appended without a null check.
        builder.appendQueryParameter("outlet", outlet);

        String apiUrl = builder.build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakes() != null) {
                            // The list is read through getStockTakes, the plural accessor on the
                            // same StockTakeRequest wrapper used by the single stock take methods.
                            listener.onResponse(apiResponse.getData().getStockTakes());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    /**
     * Example: id 15 routes to updateSegment, a PUT to segment/15, while id 0 or any negative id
     * routes to addSegment, a POST to segment. Both branches get the same listeners, tag and cache
     * flag unchanged.
     */
    public void saveSegment(String commandId, StockIssue segment, Listener<StockIssue> successListener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // A positive id means the segment already exists on the server
        if (segment.getId() > 0) {
            updateSegment(commandId, segment, successListener, errorListener, listenerState, shouldCache);
        } else {
            addSegment(commandId, segment, successListener, errorListener, listenerState, shouldCache);
        }
    }

    /**
     * Only an id of exactly zero creates; any other id, including a negative one, goes to
     * updateStockTake, and productIdList is then ignored. This differs from saveSegment, which
     * sends negative ids to the create path.
     */
    public void saveStockTake(String commandId, ProductModel stockTake, List<Long> productIdList, Listener<ProductModel> successListener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // An id of zero means the stock take has not been created yet
        if (stockTake.getId() == 0) {
            createStockTake(commandId, stockTake, productIdList, successListener, errorListener, listenerState, shouldCache);
        } else {
            updateStockTake(commandId, stockTake, successListener, errorListener, listenerState, shouldCache);
        }
    }

    public void updateSegment(String commandId, StockIssue segmentHeader, final Listener<StockIssue> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 15 gives base/stockTake/segment/15, sent as a PUT with the whole segment
        // wrapped in the body.
        String apiUrl = buildUri()
                .appendPath("segment")
                .appendPath(String.valueOf(segmentHeader.getId()))
                .build().toString();

        Type responseType = new TypeToken<ApiResponse<SegmentRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<SegmentRequest, ApiResponse<SegmentRequest>> request = new ApiRequest<>(commandId, Request.Method.PUT, apiUrl, responseType, new SegmentRequest(segmentHeader),
                new Listener<ApiResponse<SegmentRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<SegmentRequest> apiResponse) {
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getSegment() != null) {
                            listener.onResponse(apiResponse.getData().getSegment());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void updateStockTake(String commandId, ProductModel stockTake, final Listener<ProductModel> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // The update path puts update before the id, as in base/stockTake/update/7, whereas cancel
        // and complete put their action after the id.
        String apiUrl = buildUri().appendPath("update").appendPath(String.valueOf(stockTake.getId())).build().toString();

        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        // The body wraps only the stock take, so the server receives its current fields but no
        // product id list.
        StockTakeRequest stockTakeRequest = new StockTakeRequest();
        stockTakeRequest.setStockTake(stockTake);

        ApiRequest<StockTakeRequest, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(commandId, Request.Method.PUT, apiUrl, responseType, stockTakeRequest,
                new Listener<ApiResponse<StockTakeRequest>>() {

                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        // As in create, cancel and complete, a missing stock take result in the
                        // reply is reported as an ApiError rather than passed on as null.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakeResult() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

}
