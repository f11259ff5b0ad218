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

import c.a.a.p;
import c.a.a.u;
import app.inventory.common.EventBus;
import app.inventory.common.ErrorMessages;
import app.inventory.modules.core.settings.Settings;
import app.inventory.modules.core.settings.SettingsProvider;
import app.inventory.api.ItemApi;
import app.inventory.model.ItemResponse;
import app.inventory.modules.item.main.LayoutIds;
import app.inventory.modules.item.main.StringIds;
import app.inventory.modules.item.main.ViewIds;
import app.inventory.cache.ItemDetails;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.util.NumberFormatter;

/**
 * Shows one item. General info comes from the local repository, and attribute, size and price
 * fields are refreshed from ItemApi. The fragment must be created through newInstance so the
 * argument keys it reads are present.
 */
public class ItemDetailsFragment extends Fragment {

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

    private Settings settings;

    private TextView errorRetryView;
    private LinearLayout errorRetryContainer;

    private ProductPricing item;
    private ItemDetails itemDetails;
    private ItemRepository itemLoader;

    private ItemApi itemApi = new ItemApi();

    /**
     * Fetches the item from the API. On success the response is merged into itemDetails and the
     * price section is re-bound. On failure the progress bar is hidden, the error message and
     * retry button are shown, and API-backed fields are set to "⚠". General info bound earlier
     * from the local copy stays as it was.
     */
    private void loadItem(long itemId) {
        itemApi.fetchItem(itemId, new p.b_2<ItemResponse>() {
            @Override
            public void a(ItemResponse response) {
                // A previous failed attempt may have left the error container visible, so a later
                // successful retry has to hide it again.
                errorMessageContainer.setVisibility(View.GONE);
                copyFromResponse(response);
                // Binding runs after the merge so the response values, not the local ones, are
                // shown for the fields both could fill.
                bindItem(itemDetails);
            }

        }, new p.a_2() {
            @Override
            public void a(u error) {
                errorMessageContainer.setVisibility(View.VISIBLE);
                apiErrorMessage.setVisibility(View.VISIBLE);
                retryApiButton.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);

                apiErrorMessage.setText(ErrorMessages.getMessage(r0(), error));
                showLoadError();
            }
        }, this, true);
    }

    /**
     * The keys "item.id" and "scan.code" must match the ones read in onViewCreated and
     * bindGeneralInfo. A null or empty scanCode hides the scan code card.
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
     * Binds the fields that the API response can refresh. It must end with
     * updatePricingVisibility, because the pricing card starts GONE and is only shown from there.
     */
    private void bindItem(ItemDetails itemDetails) {
        // TextUtils.isEmpty covers both null and "" here, so either shows "-".
        attribute.setText(TextUtils.isEmpty(itemDetails.getAttribute()) ? "-" : itemDetails.getAttribute());
        size.setText(TextUtils.isEmpty(itemDetails.getSize()) ? "-" : itemDetails.getSize());
        // There is no "-" placeholder for the dimensions; the text is whatever String.valueOf
        // produces for the stored value.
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

        // Whether each row shows depends on settings, not on whether a price value exists.
        updatePricingVisibility();
    }

    /**
     * Binds the fields taken from the local item. It runs once from onViewCreated, before the API
     * call returns.
     */
    private void bindGeneralInfo(ItemDetails itemDetails) {
        // The scan code is read from the fragment arguments, not from itemDetails. A null or empty
        // value hides the whole card.
        if (TextUtils.isEmpty(w0().getString("scan.code"))) {
            scanCodeCard.setVisibility(View.GONE);
        } else {
            scanCodeCard.setVisibility(View.VISIBLE);
            scanCode.setText(w0().getString("scan.code"));
        }

        // These fields only fall back to "-" on null. An empty string is shown as blank, unlike
        // the custom fields below.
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
        // This is a numeric value, so there is no "-" fallback.
        unitOfMeasurementFactor.setText(String.valueOf(itemDetails.getUnitOfMeasurementFactor()));
        tariffCode.setText(itemDetails.getTariffCode() == null ? "-" : itemDetails.getTariffCode());
        tariffDescription.setText(itemDetails.getTariffDescription() == null ? "-" : itemDetails.getTariffDescription());
        color.setText(itemDetails.getColor() == null ? "-" : itemDetails.getColor());

        // Custom fields use TextUtils.isEmpty, so both null and "" show "-".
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
     * Marks only the fields that bindItem fills, so the general info already bound from the local
     * item stays readable. The pricing card visibility is not changed here, because
     * updatePricingVisibility runs only after a successful response.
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
     * Copies only the listed response fields into itemDetails, and the order of the setters does
     * not matter. None of these fields is also set by copyFromItem, so the two copies do not
     * overwrite each other.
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
     * Seeds itemDetails from the local repository copy. It must run before bindGeneralInfo and
     * before loadItem's callback reads itemDetails.
     */
    private void copyFromItem(ProductPricing item) {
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
        itemDetails.setCostPrice(item.getCostPrice());
    }

    /**
     * AllowPricingDetailView is the master switch, and each price row has its own setting. The
     * card ends up visible only when the master switch is on and at least one row is VISIBLE.
     */
    private void updatePricingVisibility() {

        if (settings.isEnabled("AllowPricingDetailView")) {
            // The rows have to be set before the checks below read them back with getVisibility.
            salesPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme1") ? View.VISIBLE : View.GONE);
            employeePriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme2") ? View.VISIBLE : View.GONE);
            wholesalePriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme3") ? View.VISIBLE : View.GONE);
            customPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme4") ? View.VISIBLE : View.GONE);
            suggestedPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme5") ? View.VISIBLE : View.GONE);
            webPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme6") ? View.VISIBLE : View.GONE);
            webDealerPriceContainer.setVisibility(settings.isEnabled("AllowPriceScheme7") ? View.VISIBLE : View.GONE);
            costContainer.setVisibility(settings.isEnabled("AllowCostView") ? View.VISIBLE : View.GONE);

            // This only turns the card on. Turning it off is left to the block below, so that it
            // also applies when the master switch is off.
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

        // If the master switch is off, the rows keep whatever visibility they already had, so the
        // setting check is needed here and not just the row checks. For example, with the master
        // switch on but only AllowCostView enabled, the card stays visible with the single cost
        // row.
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
        super.onViewCreated(view, savedInstanceState);

        rootView = view.findViewById(ViewIds.vRootView);

        //error layout
        errorMessageContainer = view.findViewById(ViewIds.vErrorMessageContainer);
        apiErrorMessage = view.findViewById(ViewIds.vApiErrorMessage);
        retryApiButton = view.findViewById(ViewIds.vRetryApiButton);
        loadingProgressBar = view.findViewById(ViewIds.vLoadingProgressBar);

        scanCodeCard = view.findViewById(ViewIds.vScanCodeCard);
        scanCode = view.findViewById(ViewIds.vScanCode);
        itemCode = view.findViewById(ViewIds.vItemCode);
        division = view.findViewById(ViewIds.vDivision);
        department = view.findViewById(ViewIds.vDepartment);
        type = view.findViewById(ViewIds.vType);
        group = view.findViewById(ViewIds.vGroup);
        category = view.findViewById(ViewIds.vCategory);
        brand = view.findViewById(ViewIds.vBrand);
        model = view.findViewById(ViewIds.vModel);
        alternateLookup = view.findViewById(ViewIds.vAlternateLookup);
        vendor = view.findViewById(ViewIds.vVendor);
        expandButton = view.findViewById(ViewIds.vExpendButton);
        description = view.findViewById(ViewIds.vDescription);
        attribute = view.findViewById(ViewIds.vAttribute);
        unitOfMeasurement = view.findViewById(ViewIds.vUnitOfMeasurement);
        unitOfMeasurementFactor = view.findViewById(ViewIds.vUnitOfMeasurementFactor);
        tariffCode = view.findViewById(ViewIds.vTariffCode);
        tariffDescription = view.findViewById(ViewIds.vTariffDescription);

        size = view.findViewById(ViewIds.vSize);
        color = view.findViewById(ViewIds.vColor);
        weight = view.findViewById(ViewIds.vWeight);
        height = view.findViewById(ViewIds.vHeight);
        width = view.findViewById(ViewIds.vWidth);
        length = view.findViewById(ViewIds.vLength);
        additionalGeneralInfo = view.findViewById(ViewIds.vAdditionGeneralInfo);
        //end General Info

        //pricing
        pricingCard = view.findViewById(ViewIds.vPricingCard);
        salesPriceContainer = view.findViewById(ViewIds.vSalesPriceContainer);
        employeePriceContainer = view.findViewById(ViewIds.vEmployeePriceContainer);
        wholesalePriceContainer = view.findViewById(ViewIds.vWholesalePriceContainer);
        suggestedPriceContainer = view.findViewById(ViewIds.vSuggestedPriceContainer);
        customPriceContainer = view.findViewById(ViewIds.vCustomPriceContainer);
        webPriceContainer = view.findViewById(ViewIds.vWebPriceContainer);
        webDealerPriceContainer = view.findViewById(ViewIds.vWebDealerPriceContainer);
        costContainer = view.findViewById(ViewIds.vCostContainer);

        salesPrice = view.findViewById(ViewIds.vSalesPrice);
        employeePrice = view.findViewById(ViewIds.vEmployeePrice);
        wholesalePrice = view.findViewById(ViewIds.vWholesalePrice);
        customPrice = view.findViewById(ViewIds.vCustomPrice);
        suggestedPrice = view.findViewById(ViewIds.vSuggestedPrice);
        webPrice = view.findViewById(ViewIds.vWebPrice);
        webDealerPrice = view.findViewById(ViewIds.vWebDealerPrice);
        costPrice = view.findViewById(ViewIds.vCost);

        // The card stays hidden until updatePricingVisibility decides, so a failed or pending load
        // never shows an empty pricing card.
        pricingCard.setVisibility(View.GONE);
        //Pricing end

        //custom fields
        customField1 = view.findViewById(ViewIds.vCustomField1);
        customField2 = view.findViewById(ViewIds.vCustomField2);
        customField3 = view.findViewById(ViewIds.vCustomField3);
        customField4 = view.findViewById(ViewIds.vCustomField4);
        customField5 = view.findViewById(ViewIds.vCustomField5);
        customField6 = view.findViewById(ViewIds.vCustomField6);
        customField7 = view.findViewById(ViewIds.vCustomField7);
        customField8 = view.findViewById(ViewIds.vCustomField8);
        customField9 = view.findViewById(ViewIds.vCustomField9);
        customField10 = view.findViewById(ViewIds.vCustomField10);
        customField11 = view.findViewById(ViewIds.vCustomField11);
        customField12 = view.findViewById(ViewIds.vCustomField12);
        customField13 = view.findViewById(ViewIds.vCustomField13);
        customField14 = view.findViewById(ViewIds.vCustomField14);
        customField15 = view.findViewById(ViewIds.vCustomField15);
        //end custom fields

        colorTagContainer = view.findViewById(ViewIds.vColorTagContainer);
        createdByContainer = view.findViewById(ViewIds.vCreatedByContainer);

        TextView colorTag = view.findViewById(ViewIds.vColorTag);
        TextView createdBy = view.findViewById(ViewIds.vCreatedBy);

        colorTagContainer.setVisibility(View.GONE);
        createdByContainer.setVisibility(View.GONE);

        //commission
        commissionCard = view.findViewById(ViewIds.vCommissionCard);

        TextView commission1 = view.findViewById(ViewIds.vCommission1);
        TextView commission1Rate = view.findViewById(ViewIds.vCommission1Rate);
        TextView commission2 = view.findViewById(ViewIds.vCommission2);
        TextView commission2Rate = view.findViewById(ViewIds.vCommission2Rate);
        TextView commission3 = view.findViewById(ViewIds.vCommission3);
        TextView commission3Rate = view.findViewById(ViewIds.vCommission3Rate);
        TextView commission4 = view.findViewById(ViewIds.vCommission4);
        TextView commission4Rate = view.findViewById(ViewIds.vCommission4Rate);
        TextView driverCommission = view.findViewById(ViewIds.vDriverCommission1);
        TextView driverCommissionRate = view.findViewById(ViewIds.vDriverCommission1Rate);
        TextView installerCommission = view.findViewById(ViewIds.vInstallerCommission1);
        TextView installerCommissionRate = view.findViewById(ViewIds.vInstallerCommission1Rate);

        commissionCard.setVisibility(View.GONE);
        //end commission

        //purchase info
        purchaseInfoCard = view.findViewById(ViewIds.vPurchaseInfoCard);

        TextView expiryCalculation = view.findViewById(ViewIds.vExpiryCalculation);
        TextView shelfLifeInDays = view.findViewById(ViewIds.vShelfLifeInDays);
        TextView dayBeforeExpiry = view.findViewById(ViewIds.vDayBeforeExpiry);
        TextView unavailableFrom = view.findViewById(ViewIds.vUnavailableDateFrom);
        TextView unavailableTo = view.findViewById(ViewIds.vUnavailableDateTo);
        TextView unavailableRemark = view.findViewById(ViewIds.vUnavailableRamark);

        purchaseInfoCard.setVisibility(View.GONE);
        //end purchase info

        //barcode
        barcodeCard = view.findViewById(ViewIds.vBarcodeCard);
        barcodeCard.setVisibility(View.GONE);
        //end barcode

        //stock
        stockCard = view.findViewById(ViewIds.vStockCard);
        stockCard.setVisibility(View.GONE);
        //end stock

        errorRetryView = view.findViewById(ViewIds.vErrorRetryView);
        errorRetryContainer = view.findViewById(ViewIds.vErrorRetryContainer);

        // This must come after the view lookups above, because copyFromItem and bindGeneralInfo
        // write into those views.
        itemDetails = new ItemDetails();
        // settings is assigned in onCreateView, which runs before onViewCreated, so it is already
        // set when the repository is built here.
        itemLoader = new ItemRepository(settings);
        // The id comes from the "item.id" argument written by newInstance. A null result means the
        // item was not found locally and is handled below.
        item = itemLoader.findPricing(w0().getLong("item.id"));

        // The retry button is shown by loadItem's error callback. Clicking it hides the message
        // and button and shows the progress bar, and the next callback restores or clears them.
        retryApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiErrorMessage.setVisibility(View.GONE);
                retryApiButton.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.VISIBLE);

                loadItem(item.getId());
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (additionalGeneralInfo.getVisibility() == View.GONE) {
                    // The transition has to begin before the visibility change so the change is
                    // animated.
                    TransitionManager.beginDelayedTransition(rootView, new AutoTransition());
                    additionalGeneralInfo.setVisibility(View.VISIBLE);
                    // Expanding is one-way. The button is hidden after use, and there is no
                    // collapse path.
                    expandButton.setVisibility(View.GONE);
                }
            }
        });

        // The API call is made only when a local item exists, and item.getId() supplies the id for
        // that call.
        if (item != null) {
            copyFromItem(item);
            bindGeneralInfo(itemDetails);
            loadItem(item.getId());
        } else {
            // When the item is not found, the details layout is hidden and replaced by the
            // not-found message.
            rootView.setVisibility(View.GONE);
            errorRetryContainer.setVisibility(View.VISIBLE);
            errorRetryView.setText(R0(StringIds.general_search_itemNotFound));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is fetched here because onViewCreated and updatePricingVisibility rely on settings
        // being set before they run.
        settings = SettingsProvider.getInstance().getSettings();

        View view = inflater.inflate(LayoutIds.fragment_item_details, container, false);
        return view;
    }

    @Override
    public void u1() {
        super.u1();
        // This closes the ItemRepository opened in onViewCreated.
        itemLoader.close();

        EventBus eventBus = EventBus.getInstance(y0());

        eventBus.start();
        eventBus.register(this);
    }
}
