package app.stocktake.view;

import app.stocktake.session.MessageCallback;
import app.storage.model.StockTakeEntity;

/**
 * What a stock take screen and its tabs are told, each part taking the calls it shows: the item
 * tab its list and input, the action tab its buttons, the host the controller's messages.
 */
public interface StockTakeItemCallback {

    default void onStockTakeLoaded(StockTakeEntity stockTake) {
    }

    default void refresh() {
    }

    default void refreshUi() {
    }

    default void onUpdated() {
    }

    default void onCleared() {
    }

    default void onLoading() {
    }

    default void onError(String message) {
    }

    default void showMessage(String message) {
    }

    default void showToast(String message) {
    }

    default void onMessage(String title, String message, MessageCallback callback, boolean cancelable) {
    }

    default void confirmAction(String operationId, String message, MessageCallback callback, boolean cancelable) {
    }

    default void close() {
    }

    default void onPostRequested() {
    }

    default void onItemCodeSubmitted(String code) {
    }

    default void onBarcodeRequested() {
    }

    default void clearState() {
    }

    default void resetQuantities() {
    }

    default void clearSelection() {
    }

    default void persistItem(String itemName, String itemCode, MessageCallback dialogCallback, boolean shouldCloseDialog) {
    }

    default void removeItem(String itemCode) {
    }

    default void pushItem(StockTakeEntity entity) {
    }

    default void setSearchText(String itemName) {
    }
}
