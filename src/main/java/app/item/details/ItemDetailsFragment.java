/*
 * Shows the details of one inventory item whose id and scanned code arrive as fragment arguments
 * from newInstance. onCreateView reads the settings, and onViewCreated then looks the item up in
 * the local ItemRepository, copies it into an ItemDetails object and binds the general info at
 * once. loadItem then asks ItemApi for the same item; a response is merged into the shared
 * ItemDetails and the general info, measurements and prices are bound again. A failure shows the
 * error text, a retry button and "⚠" markers instead. Which price rows and cards appear depends on
 * Settings flags, and onDestroyView closes the repository and cancels requests tied to this
 * fragment.
 */
package app.item.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.network.EventBus;
import app.core.module.common.ui.ErrorMessages;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.ItemApi;
import app.inventory.model.ItemResponse;
import com.obtevia.xilnex.mobilityeraman.R;
import app.inventory.cache.ItemDetails;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import util.NumberFormatter;

public class ItemDetailsFragment extends Fragment {

    /**
     * Root of the details layout; it is hidden when the item is not found locally, and the expand
     * animation runs inside it.
     */
    private LinearLayout rootView;

    //error
    private RelativeLayout errorMessageContainer;
    private TextView apiErrorMessage;
    private Button retryApiButton;
    private ContentLoadingProgressBar loadingProgressBar;

    //general info
    private CardView scanCodeCard;
    private TextView scanCode;
    private TextView itemCode;
    private TextView division;
    private TextView department;
    private TextView type;
    private TextView group;
    private TextView category;
    private TextView brand;
    private TextView model;
    private TextView alternateLookup;
    private TextView vendor;
    /**
     * One-way toggle: it reveals additionalGeneralInfo and then hides itself, so the extra section
     * cannot be collapsed again.
     */
    private Button expandButton;
    private TextView description;
    private TextView attribute;
    private TextView unitOfMeasurement;
    private TextView unitOfMeasurementFactor;
    private TextView tariffCode;
    private TextView tariffDescription;
    private TextView size;
    private TextView color;
    private TextView weight;
    private TextView height;
    private TextView width;
    private TextView length;
    /**
     * Section that stays at its layout visibility until the expand button is tapped while it is
     * GONE.
     */
    private LinearLayout additionalGeneralInfo;
    //end General Info

    //pricing
    private CardView pricingCard;
    private LinearLayout salesPriceContainer;
    private LinearLayout employeePriceContainer;
    private LinearLayout wholesalePriceContainer;
    private LinearLayout customPriceContainer;
    private LinearLayout suggestedPriceContainer;
    private LinearLayout webPriceContainer;
    private LinearLayout webDealerPriceContainer;
    private LinearLayout costContainer;

    private TextView salesPrice;
    private TextView employeePrice;
    private TextView wholesalePrice;
    private TextView customPrice;
    private TextView suggestedPrice;
    private TextView webPrice;
    private TextView webDealerPrice;
    private TextView costPrice;

    //Pricing end

    //custom fields
    private TextView customField1;
    private TextView customField2;
    private TextView customField3;
    private TextView customField4;
    private TextView customField5;
    private TextView customField6;
    private TextView customField7;
    private TextView customField8;
    private TextView customField9;
    private TextView customField10;
    private TextView customField11;
    private TextView customField12;
    private TextView customField13;
    private TextView customField14;
    private TextView customField15;
    //end custom fields

    private LinearLayout colorTagContainer;
    private LinearLayout createdByContainer;

    private CardView commissionCard;
    private CardView purchaseInfoCard;
    private CardView barcodeCard;
    private CardView stockCard;

    /**
     * Assigned in onCreateView, so it is set before onViewCreated passes it to ItemRepository and
     * before updatePricingVisibility reads any flag.
     */
    private Settings settings;

    /**
     * Message view inside errorRetryContainer, used only for the item-not-found case, not for API
     * errors.
     */
    private TextView errorRetryView;
    private LinearLayout errorRetryContainer;

    /**
     * Local pricing record for the requested id; null means the item was not found locally and no
     * API call is made.
     */
    private ProductPricing item;
    /**
     * Combined model shared by the binding methods: filled first from the local record by
     * copyFromItem, then partly overwritten by copyFromResponse.
     */
    private ItemDetails itemDetails;
    /**
     * Created in onViewCreated and closed in onDestroyView, so its lifetime matches the fragment's
     * view.
     */
    private ItemRepository itemLoader;

    /**
     * Created once with the fragment and reused for the first request and for every retry.
     */
    private ItemApi itemApi = new ItemApi();

    /**
     * Fetches the item from the API. On success the response is merged into itemDetails and the
     * general info and price section are re-bound. On failure the progress bar is hidden, the
     * error message and retry button are shown, and API-backed fields are set to "⚠". General
     * info bound earlier from the local copy stays as it was.
     */
    private void loadItem(long itemId) {
        // The fragment itself is passed to fetchItem, the same object that onDestroyView hands to
        // EventBus cancel when the view goes away.
        itemApi.fetchItem(itemId, new Response.Listener<ItemResponse>() {
            @Override
            public void onResponse(ItemResponse response) {
                // Hiding the error container here also clears a message left by an earlier failed
                // attempt once a retry succeeds.
                errorMessageContainer.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                // The merge has to run before both binds, because they read only from itemDetails
                // and never from the response directly.
                copyFromResponse(response);
                bindGeneralInfo(itemDetails);
                bindItem(itemDetails);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error container, message and retry button are all made visible, because the
                // retry click handler hides the message and button again.
                errorMessageContainer.setVisibility(View.VISIBLE);
                apiErrorMessage.setVisibility(View.VISIBLE);
                retryApiButton.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);

                // ErrorMessages turns the Volley error into display text using the activity as
                // context.
                apiErrorMessage.setText(ErrorMessages.getMessage(getActivity(), error));
                // Because bindItem is not called on failure, updatePricingVisibility is not run
                // either; on a first failure the pricing card stays hidden as onViewCreated left
                // it.
                showLoadError();
            }
        }, this, true);
    }

    /**
     * Stores the id under "item.id" and the scan code under "scan.code"; onViewCreated and
     * bindGeneralInfo read the same keys, so the strings must match in all three places.
     */
    public static ItemDetailsFragment newInstance(long itemId, String scanCode) {
        ItemDetailsFragment frag = new ItemDetailsFragment();

        Bundle args = new Bundle();
        args.putLong("item.id", itemId);
        args.putString("scan.code", scanCode);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Writes the fields that the API response can change, then decides which price rows are shown;
     * it runs only after a successful fetch.
     */
    private void bindItem(ItemDetails itemDetails) {
        // Attribute and size use TextUtils.isEmpty, so both null and "" show "-", unlike most
        // general-info fields, which test only for null.
        attribute.setText(TextUtils.isEmpty(itemDetails.getAttribute()) ? "-" : itemDetails.getAttribute());
        size.setText(TextUtils.isEmpty(itemDetails.getSize()) ? "-" : itemDetails.getSize());
        // The four dimensions are written with String.valueOf, with no "-" fallback, while the
        // prices below go through NumberFormatter.format.
        weight.setText(String.valueOf(itemDetails.getWeight()));
        height.setText(String.valueOf(itemDetails.getHeight()));
        width.setText(String.valueOf(itemDetails.getWidth()));
        length.setText(String.valueOf(itemDetails.getLength()));

        //price
        salesPrice.setText(NumberFormatter.format(itemDetails.getSalesPrice()));
        employeePrice.setText(NumberFormatter.format(itemDetails.getEmployeePrice()));
        wholesalePrice.setText(NumberFormatter.format(itemDetails.getWholesalePrice()));
        customPrice.setText(NumberFormatter.format(itemDetails.getCustomPrice()));
        suggestedPrice.setText(NumberFormatter.format(itemDetails.getSuggestedPrice()));
        webPrice.setText(NumberFormatter.format(itemDetails.getWebPrice()));
        webDealerPrice.setText(NumberFormatter.format(itemDetails.getWebDealerPrice()));
        costPrice.setText(NumberFormatter.format(itemDetails.getCost()));

        // Visibility is recomputed on every successful bind, so the pricing card can appear only
        // after data has arrived.
        updatePricingVisibility();
    }

    /**
     * Binds the general info. It runs from onViewCreated with the local item, and again once the
     * API response is merged.
     */
    private void bindGeneralInfo(ItemDetails itemDetails) {
        // The scan code comes from the fragment arguments, not from itemDetails; an empty or
        // missing code hides the whole scan-code card, and a non-empty one shows the card again on
        // a later bind.
        if (TextUtils.isEmpty(getArguments().getString("scan.code"))) {
            scanCodeCard.setVisibility(View.GONE);
        } else {
            scanCodeCard.setVisibility(View.VISIBLE);
            scanCode.setText(getArguments().getString("scan.code"));
        }

        // These fields test only for null, so an empty string is shown as blank rather than "-".
        itemCode.setText(itemDetails.getItemCode() == null ? "-" : itemDetails.getItemCode());
        division.setText(itemDetails.getDivision() == null ? "-" : itemDetails.getDivision());
        department.setText(itemDetails.getDepartment() == null ? "-" : itemDetails.getDepartment());
        type.setText(itemDetails.getType() == null ? "-" : itemDetails.getType());
        group.setText(itemDetails.getGroup() == null ? "-" : itemDetails.getGroup());
        category.setText(itemDetails.getCategory() == null ? "-" : itemDetails.getCategory());
        brand.setText(itemDetails.getBrand() == null ? "-" : itemDetails.getBrand());
        model.setText(itemDetails.getModel() == null ? "-" : itemDetails.getModel());
        alternateLookup.setText(itemDetails.getAlternateLookup() == null ? "-" : itemDetails.getAlternateLookup());
        vendor.setText(itemDetails.getVendor() == null ? "-" : itemDetails.getVendor());
        description.setText(itemDetails.getDescription() == null ? "-" : itemDetails.getDescription());
        unitOfMeasurement.setText(itemDetails.getUnitOfMeasurement() == null ? "-" : itemDetails.getUnitOfMeasurement());
        // The factor is written with String.valueOf and has no "-" fallback.
        unitOfMeasurementFactor.setText(String.valueOf(itemDetails.getUnitOfMeasurementFactor()));
        tariffCode.setText(itemDetails.getTariffCode() == null ? "-" : itemDetails.getTariffCode());
        tariffDescription.setText(itemDetails.getTariffDescription() == null ? "-" : itemDetails.getTariffDescription());
        color.setText(itemDetails.getColor() == null ? "-" : itemDetails.getColor());

        // Custom fields use TextUtils.isEmpty, so both null and "" are shown as "-".
        customField1.setText(TextUtils.isEmpty(itemDetails.getCustomField1()) ? "-" : itemDetails.getCustomField1());
        customField2.setText(TextUtils.isEmpty(itemDetails.getCustomField2()) ? "-" : itemDetails.getCustomField2());
        customField3.setText(TextUtils.isEmpty(itemDetails.getCustomField3()) ? "-" : itemDetails.getCustomField3());
        customField4.setText(TextUtils.isEmpty(itemDetails.getCustomField4()) ? "-" : itemDetails.getCustomField4());
        customField5.setText(TextUtils.isEmpty(itemDetails.getCustomField5()) ? "-" : itemDetails.getCustomField5());
        customField6.setText(TextUtils.isEmpty(itemDetails.getCustomField6()) ? "-" : itemDetails.getCustomField6());
        customField7.setText(TextUtils.isEmpty(itemDetails.getCustomField7()) ? "-" : itemDetails.getCustomField7());
        customField8.setText(TextUtils.isEmpty(itemDetails.getCustomField8()) ? "-" : itemDetails.getCustomField8());
        customField9.setText(TextUtils.isEmpty(itemDetails.getCustomField9()) ? "-" : itemDetails.getCustomField9());
        customField10.setText(TextUtils.isEmpty(itemDetails.getCustomField10()) ? "-" : itemDetails.getCustomField10());
        customField11.setText(TextUtils.isEmpty(itemDetails.getCustomField11()) ? "-" : itemDetails.getCustomField11());
        customField12.setText(TextUtils.isEmpty(itemDetails.getCustomField12()) ? "-" : itemDetails.getCustomField12());
        customField13.setText(TextUtils.isEmpty(itemDetails.getCustomField13()) ? "-" : itemDetails.getCustomField13());
        customField14.setText(TextUtils.isEmpty(itemDetails.getCustomField14()) ? "-" : itemDetails.getCustomField14());
        customField15.setText(TextUtils.isEmpty(itemDetails.getCustomField15()) ? "-" : itemDetails.getCustomField15());
    }

    /**
     * Marks with "⚠" the same fourteen fields that bindItem writes (attribute, size, four
     * dimensions and eight prices), so a failed fetch never leaves them looking like real values;
     * the general info bound from the local record is left alone.
     */
    private void showLoadError() {
        attribute.setText("⚠");
        size.setText("⚠");
        weight.setText("⚠");
        height.setText("⚠");
        length.setText("⚠");
        width.setText("⚠");
        salesPrice.setText("⚠");
        employeePrice.setText("⚠");
        wholesalePrice.setText("⚠");
        customPrice.setText("⚠");
        suggestedPrice.setText("⚠");
        webPrice.setText("⚠");
        webDealerPrice.setText("⚠");
        costPrice.setText("⚠");
    }

    /**
     * Overwrites only these fields with the response values, whatever they are; every other field
     * keeps the value set by copyFromItem, so this must run after copyFromItem on the same
     * itemDetails object.
     */
    private void copyFromResponse(ItemResponse response) {
        itemDetails.setAlternateLookup(response.getAlternateLookup());
        itemDetails.setCustomField10(response.getCustomField10());
        itemDetails.setCustomField14(response.getCustomField14());
        itemDetails.setColor(response.getColor());
        itemDetails.setCost(response.getCost());
        itemDetails.setCustomField2(response.getCustomField2());
        itemDetails.setCustomField1(response.getCustomField1());
        itemDetails.setCategory(response.getCategory());
        itemDetails.setCustomField15(response.getCustomField15());
        itemDetails.setBrand(response.getBrand());
        itemDetails.setCustomField11(response.getCustomField11());
        itemDetails.setCustomField13(response.getCustomField13());
        itemDetails.setCustomField12(response.getCustomField12());
        itemDetails.setAttribute(response.getAttribute());
    }

    /**
     * Fills itemDetails from the local pricing record; onViewCreated runs it before the first bind
     * and before any request, so fields the response does not carry still have values.
     */
    private void copyFromItem(ProductPricing item) {
        itemDetails.setItemCode(item.getCode());
        itemDetails.setDescription(item.getDescription());
        itemDetails.setVendor(item.getVendorCode());
        itemDetails.setColorTag(item.getColorTag());
        itemDetails.setSize(item.getSize());
        itemDetails.setUnitOfMeasurement(item.getUnitOfMeasurement());
        itemDetails.setCreatedBy(item.getCreatedBy());
        itemDetails.setWeight(item.getWeight());
        itemDetails.setHeight(item.getHeight());
        itemDetails.setCommission1(item.getCommission1());
        itemDetails.setCommission2(item.getCommission2());
        itemDetails.setCommission3(item.getCommission3());
        itemDetails.setCommission4(item.getCommission4());
        itemDetails.setDriverCommission(item.getDriverCommission());
        itemDetails.setInstallerCommission(item.getInstallerCommission());
        itemDetails.setExpiryCalculation(item.getExpiryCalculation());
        itemDetails.setShelfLifeInDays(item.getShelfLifeInDays());
        itemDetails.setDayBeforeExpiry(item.getDayBeforeExpiry());
        itemDetails.setUnavailableFrom(item.getUnavailableFrom());
        itemDetails.setUnavailableTo(item.getUnavailableTo());
        itemDetails.setUnavailableRemark(item.getUnavailableRemark());
        itemDetails.setBarcode(item.getBarcode());
        itemDetails.setStock(item.getStock());

        itemDetails.setSalesPriceScheme(item.getSalesPriceScheme());
        itemDetails.setEmployeePriceScheme(item.getEmployeePriceScheme());
        itemDetails.setWholesaleScheme(item.getWholesaleScheme());
        itemDetails.setCustomScheme(item.getCustomScheme());
        itemDetails.setSuggestedScheme(item.getSuggestedScheme());
        itemDetails.setWebScheme(item.getWebScheme());
        itemDetails.setWebDealerScheme(item.getWebDealerScheme());
        itemDetails.setCostScheme(item.getCostScheme());

        itemDetails.setBasePrice(item.getBasePrice());
        itemDetails.setResolvedPrice(item.getResolvedPrice());
        itemDetails.setSalesPrice(item.getSalesPrice());
        itemDetails.setEmployeePrice(item.getEmployeePrice());
        itemDetails.setWholesalePrice(item.getWholesalePrice());
        itemDetails.setCustomPrice(item.getCustomPrice());
        // The suggested price is taken from getManufacturerSuggestedRetailPrice, and the vendor
        // above from getVendorCode, rather than from getters with matching names.
        itemDetails.setSuggestedPrice(item.getManufacturerSuggestedRetailPrice());
        itemDetails.setWebPrice(item.getWebPrice());
        itemDetails.setWebDealerPrice(item.getWebDealerPrice());
        itemDetails.setCostPrice(item.getCostPrice());
    }

    /**
     * The pricing card is shown only when AllowPricingDetailView is enabled and at least one price
     * row is visible; for example, with that flag and only AllowCostView enabled, just the cost
     * row and the card appear.
     */
    private void updatePricingVisibility() {

        // When the master flag is off, the rows keep whatever visibility they had, but the final
        // check below still hides the card.
        if (settings.isEnabled("AllowPricingDetailView")) {
            salesPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme1") ? View.VISIBLE : View.GONE);
            employeePriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme2") ? View.VISIBLE : View.GONE);
            wholesalePriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme3") ? View.VISIBLE : View.GONE);
            customPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme4") ? View.VISIBLE : View.GONE);
            suggestedPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme5") ? View.VISIBLE : View.GONE);
            webPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme6") ? View.VISIBLE : View.GONE);
            webDealerPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme7") ? View.VISIBLE : View.GONE);
            costContainer.setVisibility(settings.isEnabled("AllowCostView") ? View.VISIBLE : View.GONE);

            // This branch can only show the card; hiding it is left to the check below, so a card
            // shown by an earlier bind is also hidden again when the flags no longer allow it.
            if (salesPriceContainer.getVisibility() == View.VISIBLE
                    || employeePriceContainer.getVisibility() == View.VISIBLE
                    || wholesalePriceContainer.getVisibility() == View.VISIBLE
                    || customPriceContainer.getVisibility() == View.VISIBLE
                    || suggestedPriceContainer.getVisibility() == View.VISIBLE
                    || webPriceContainer.getVisibility() == View.VISIBLE
                    || webDealerPriceContainer.getVisibility() == View.VISIBLE
                    || costContainer.getVisibility() == View.VISIBLE) {
                pricingCard.setVisibility(View.VISIBLE);
            }
        }

        // The card is hidden when every row is GONE or the master flag is off; for example, with
        // AllowPricingDetailView on but all eight row flags off, every row is GONE and the card is
        // hidden.
        if ((salesPriceContainer.getVisibility() == View.GONE
                && employeePriceContainer.getVisibility() == View.GONE
                && wholesalePriceContainer.getVisibility() == View.GONE
                && customPriceContainer.getVisibility() == View.GONE
                && suggestedPriceContainer.getVisibility() == View.GONE
                && webPriceContainer.getVisibility() == View.GONE
                && webDealerPriceContainer.getVisibility() == View.GONE
                && costContainer.getVisibility() == View.GONE)
                || !settings.isEnabled("AllowPricingDetailView"))
            pricingCard.setVisibility(View.GONE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view is looked up here before any binding, because bindGeneralInfo, bindItem and
        // showLoadError write to these fields without null checks.
        super.onViewCreated(view, savedInstanceState);

        rootView = view.findViewById(R.id.vRootView);

        //error layout
        errorMessageContainer = view.findViewById(R.id.vErrorMessageContainer);
        apiErrorMessage = view.findViewById(R.id.vApiErrorMessage);
        retryApiButton = view.findViewById(R.id.vRetryApiButton);
        loadingProgressBar = view.findViewById(R.id.vLoadingProgressBar);

        scanCodeCard = view.findViewById(R.id.vScanCodeCard);
        scanCode = view.findViewById(R.id.vScanCode);
        itemCode = view.findViewById(R.id.vItemCode);
        division = view.findViewById(R.id.vDivision);
        department = view.findViewById(R.id.vDepartment);
        type = view.findViewById(R.id.vType);
        group = view.findViewById(R.id.vGroup);
        category = view.findViewById(R.id.vCategory);
        brand = view.findViewById(R.id.vBrand);
        model = view.findViewById(R.id.vModel);
        alternateLookup = view.findViewById(R.id.vAlternateLookup);
        vendor = view.findViewById(R.id.vVendor);
        expandButton = view.findViewById(R.id.vExpendButton);
        description = view.findViewById(R.id.vDescription);
        attribute = view.findViewById(R.id.vAttribute);
        unitOfMeasurement = view.findViewById(R.id.vUnitOfMeasurement);
        unitOfMeasurementFactor = view.findViewById(R.id.vUnitOfMeasurementFactor);
        tariffCode = view.findViewById(R.id.vTariffCode);
        tariffDescription = view.findViewById(R.id.vTariffDescription);

        size = view.findViewById(R.id.vSize);
        color = view.findViewById(R.id.vColor);
        weight = view.findViewById(R.id.vWeight);
        height = view.findViewById(R.id.vHeight);
        width = view.findViewById(R.id.vWidth);
        length = view.findViewById(R.id.vLength);
        additionalGeneralInfo = view.findViewById(R.id.vAdditionGeneralInfo);
        //end General Info

        //pricing
        pricingCard = view.findViewById(R.id.vPricingCard);
        salesPriceContainer = view.findViewById(R.id.vSalesPriceContainer);
        employeePriceContainer = view.findViewById(R.id.vEmployeePriceContainer);
        wholesalePriceContainer = view.findViewById(R.id.vWholesalePriceContainer);
        suggestedPriceContainer = view.findViewById(R.id.vSuggestedPriceContainer);
        customPriceContainer = view.findViewById(R.id.vCustomPriceContainer);
        webPriceContainer = view.findViewById(R.id.vWebPriceContainer);
        webDealerPriceContainer = view.findViewById(R.id.vWebDealerPriceContainer);
        costContainer = view.findViewById(R.id.vCostContainer);

        salesPrice = view.findViewById(R.id.vSalesPrice);
        employeePrice = view.findViewById(R.id.vEmployeePrice);
        wholesalePrice = view.findViewById(R.id.vWholesalePrice);
        customPrice = view.findViewById(R.id.vCustomPrice);
        suggestedPrice = view.findViewById(R.id.vSuggestedPrice);
        webPrice = view.findViewById(R.id.vWebPrice);
        webDealerPrice = view.findViewById(R.id.vWebDealerPrice);
        costPrice = view.findViewById(R.id.vCost);

        // The pricing card starts hidden and is shown only by updatePricingVisibility after a
        // successful fetch.
        pricingCard.setVisibility(View.GONE);
        //Pricing end

        //custom fields
        customField1 = view.findViewById(R.id.vCustomField1);
        customField2 = view.findViewById(R.id.vCustomField2);
        customField3 = view.findViewById(R.id.vCustomField3);
        customField4 = view.findViewById(R.id.vCustomField4);
        customField5 = view.findViewById(R.id.vCustomField5);
        customField6 = view.findViewById(R.id.vCustomField6);
        customField7 = view.findViewById(R.id.vCustomField7);
        customField8 = view.findViewById(R.id.vCustomField8);
        customField9 = view.findViewById(R.id.vCustomField9);
        customField10 = view.findViewById(R.id.vCustomField10);
        customField11 = view.findViewById(R.id.vCustomField11);
        customField12 = view.findViewById(R.id.vCustomField12);
        customField13 = view.findViewById(R.id.vCustomField13);
        customField14 = view.findViewById(R.id.vCustomField14);
        customField15 = view.findViewById(R.id.vCustomField15);
        //end custom fields

        colorTagContainer = view.findViewById(R.id.vColorTagContainer);
        createdByContainer = view.findViewById(R.id.vCreatedByContainer);

        TextView colorTag = view.findViewById(R.id.vColorTag);
        TextView createdBy = view.findViewById(R.id.vCreatedBy);

        // The color tag and created-by rows are hidden here, and nothing later in this class makes
        // them visible.
        colorTagContainer.setVisibility(View.GONE);
        createdByContainer.setVisibility(View.GONE);

        //commission
        commissionCard = view.findViewById(R.id.vCommissionCard);

        TextView commission1 = view.findViewById(R.id.vCommission1);
        TextView commission1Rate = view.findViewById(R.id.vCommission1Rate);
        TextView commission2 = view.findViewById(R.id.vCommission2);
        TextView commission2Rate = view.findViewById(R.id.vCommission2Rate);
        TextView commission3 = view.findViewById(R.id.vCommission3);
        TextView commission3Rate = view.findViewById(R.id.vCommission3Rate);
        TextView commission4 = view.findViewById(R.id.vCommission4);
        TextView commission4Rate = view.findViewById(R.id.vCommission4Rate);
        TextView driverCommission = view.findViewById(R.id.vDriverCommission1);
        TextView driverCommissionRate = view.findViewById(R.id.vDriverCommission1Rate);
        TextView installerCommission = view.findViewById(R.id.vInstallerCommission1);
        TextView installerCommissionRate = view.findViewById(R.id.vInstallerCommission1Rate);

        // The commission card is hidden here; its text views are looked up only into local
        // variables and are not written afterwards.
        commissionCard.setVisibility(View.GONE);
        //end commission

        //purchase info
        purchaseInfoCard = view.findViewById(R.id.vPurchaseInfoCard);

        TextView expiryCalculation = view.findViewById(R.id.vExpiryCalculation);
        TextView shelfLifeInDays = view.findViewById(R.id.vShelfLifeInDays);
        TextView dayBeforeExpiry = view.findViewById(R.id.vDayBeforeExpiry);
        TextView unavailableFrom = view.findViewById(R.id.vUnavailableDateFrom);
        TextView unavailableTo = view.findViewById(R.id.vUnavailableDateTo);
        TextView unavailableRemark = view.findViewById(R.id.vUnavailableRamark);

        // The purchase info card is hidden in the same way, and its local views are not filled.
        purchaseInfoCard.setVisibility(View.GONE);
        //end purchase info

        //barcode
        barcodeCard = view.findViewById(R.id.vBarcodeCard);
        // The barcode and stock cards are hidden as well and are not shown again anywhere in this
        // class.
        barcodeCard.setVisibility(View.GONE);
        //end barcode

        //stock
        stockCard = view.findViewById(R.id.vStockCard);
        stockCard.setVisibility(View.GONE);
        //end stock

        errorRetryView = view.findViewById(R.id.vErrorRetryView);
        errorRetryContainer = view.findViewById(R.id.vErrorRetryContainer);

        // A new ItemDetails is created on every view creation, so values merged for an earlier
        // view do not carry over to the next one.
        itemDetails = new ItemDetails();
        itemLoader = new ItemRepository(settings);
        // Uses the id stored by newInstance; the result decides below whether the screen shows
        // details or the not-found message.
        item = itemLoader.findPricing(getArguments().getLong("item.id"));

        // Retry hides the message and button and shows the progress bar; the error container stays
        // visible until a response arrives and hides it.
        retryApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiErrorMessage.setVisibility(View.GONE);
                retryApiButton.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.VISIBLE);

                // This handler is registered before the null check below, but it calls
                // item.getId(), which needs a non-null item.
                loadItem(item.getId());
            }
        });

        // The handler only acts while the extra section is GONE, so a second tap does nothing.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (additionalGeneralInfo.getVisibility() == View.GONE) {
                    // The transition is started before the visibility change, so the layout change
                    // under rootView is animated.
                    TransitionManager.beginDelayedTransition(rootView, new AutoTransition());
                    additionalGeneralInfo.setVisibility(View.VISIBLE);
                    expandButton.setVisibility(View.GONE);
                }
            }
        });

        // The order matters: copy the local record, bind it so the screen fills at once, then
        // start the request that later merges and rebinds.
        if (item != null) {
            copyFromItem(item);
            bindGeneralInfo(itemDetails);
            loadItem(item.getId());
        } else {
            // Not found locally: the details layout is hidden, the not-found string is shown in
            // the retry container, and no API request is made.
            rootView.setVisibility(View.GONE);
            errorRetryContainer.setVisibility(View.VISIBLE);
            errorRetryView.setText(getString(R.string.general_search_itemNotFound));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings are read before the layout is inflated, so onViewCreated can rely on the field
        // being set.
        settings = SettingsProvider.getInstance().getSettings();

        // The layout is inflated without being attached, so the fragment framework adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_item_details, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The repository opened in onViewCreated is closed before pending requests are cancelled.
        itemLoader.close();

        // Requests still running for this view are dropped with it.
        EventBus.getInstance().cancel(this);
    }
}
