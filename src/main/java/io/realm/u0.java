/*
 * Maps the StockMovement model onto a row of a Realm table. Each getter and setter reads or writes
 * one column through the row held in proxyState, using column keys that an a_2 instance resolves
 * once. The static methods move data in and out of the realm: copyOrUpdate and copy build managed
 * objects from unmanaged ones, and update overwrites a row found by its uid primary key. The two
 * insertOrUpdate methods write columns directly through native table calls, and createDetachedCopy
 * builds unmanaged copies down to a chosen depth. The stockMovementDetails link list holds
 * StockBatch objects, each passed to s0's matching method with the same identity cache, so an
 * object met twice in one call is handled once. A proxy works only after realm$injectObjectContext
 * has read its realm, row and column info from the thread-local object context, which callers fill
 * just before construction and clear right after.
 */
package io.realm;

import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each instance is bound to one row of the StockMovement table, and every accessor goes through
 * that row rather than through Java fields.
 */
public class u0 extends StockMovement
    implements RealmObjectProxy, v0 {

  /**
   * Holds the column key of each of the 18 StockMovement properties, resolved against the live
   * schema so accessors can address columns without looking names up on every call.
   */
  static final class a_2 extends ColumnInfo {
    /**
     * Each field holds a key returned by addColumnDetails, not a field position; the getters,
     * setters and static writers in this class all read their column addresses from these fields.
     */
    long idIndex;
    long uidIndex;
    long outletIndex;
    long movementTypeIndex;
    long documentDateIndex;
    long completedDateIndex;
    long cancelDateIndex;
    long externalDocumentIndex;
    long borang8DocumentIndex;
    long transferTypeIndex;
    long documentStatusIndex;
    long documentPreviousStatusIndex;
    long verifiedByIndex;
    long issueByIndex;
    long postingDateIndex;
    long cancelByIndex;
    long isFlagIndex;
    long stockMovementDetailsIndex;

    a_2(OsSchemaInfo schemaInfo) {
      // 18 is the number of columns tracked; it equals the number of addColumnDetails calls below
      // and the property count given to the schema builder.
      super(18);
      // The object schema is looked up by its table name; in each addColumnDetails call the first
      // argument is the Java field name and the second the persisted name, identical for every
      // column here.
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("StockMovement");
      this.uidIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.outletIndex = addColumnDetails("outlet", "outlet", objectSchemaInfo);
      this.movementTypeIndex = addColumnDetails("movementType", "movementType", objectSchemaInfo);
      this.documentDateIndex = addColumnDetails("documentDate", "documentDate", objectSchemaInfo);
      this.cancelDateIndex = addColumnDetails("cancelDate", "cancelDate", objectSchemaInfo);
      this.completedDateIndex = addColumnDetails("completedDate", "completedDate", objectSchemaInfo);
      this.postingDateIndex = addColumnDetails("postingDate", "postingDate", objectSchemaInfo);
      this.externalDocumentIndex = addColumnDetails("externalDocument", "externalDocument", objectSchemaInfo);
      this.borang8DocumentIndex = addColumnDetails("borang8Document", "borang8Document", objectSchemaInfo);
      this.transferTypeIndex = addColumnDetails("transferType", "transferType", objectSchemaInfo);
      this.documentStatusIndex = addColumnDetails("documentStatus", "documentStatus", objectSchemaInfo);
      this.documentPreviousStatusIndex = addColumnDetails("documentPreviousStatus", "documentPreviousStatus", objectSchemaInfo);
      this.issueByIndex = addColumnDetails("issueBy", "issueBy", objectSchemaInfo);
      this.verifiedByIndex = addColumnDetails("verifiedBy", "verifiedBy", objectSchemaInfo);
      this.cancelByIndex = addColumnDetails("cancelBy", "cancelBy", objectSchemaInfo);
      this.isFlagIndex = addColumnDetails("isFlag", "isFlag", objectSchemaInfo);
      this.stockMovementDetailsIndex = addColumnDetails("stockMovementDetails", "stockMovementDetails", objectSchemaInfo);
    }

    @Override
    protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final a_2 src = (a_2) rawSrc;
      final a_2 dst = (a_2) rawDst;
      dst.idIndex = src.idIndex;
      dst.uidIndex = src.uidIndex;
      dst.outletIndex = src.outletIndex;
      dst.movementTypeIndex = src.movementTypeIndex;
      dst.documentDateIndex = src.documentDateIndex;
      dst.completedDateIndex = src.completedDateIndex;
      dst.cancelDateIndex = src.cancelDateIndex;
      dst.externalDocumentIndex = src.externalDocumentIndex;
      dst.borang8DocumentIndex = src.borang8DocumentIndex;
      dst.transferTypeIndex = src.transferTypeIndex;
      dst.documentStatusIndex = src.documentStatusIndex;
      dst.documentPreviousStatusIndex = src.documentPreviousStatusIndex;
      dst.issueByIndex = src.issueByIndex;
      dst.verifiedByIndex = src.verifiedByIndex;
      dst.postingDateIndex = src.postingDateIndex;
      dst.cancelByIndex = src.cancelByIndex;
      dst.isFlagIndex = src.isFlagIndex;
      dst.stockMovementDetailsIndex = src.stockMovementDetailsIndex;
    }
  }

  /**
   * Set only by realm$injectObjectContext; every column key the accessors use is read from here.
   */
  private a_2 columnInfo;
  /**
   * Carries the realm, row, default-value flag and excluded field names. It is null until
   * realm$injectObjectContext runs, and once it is set, later injection calls do nothing.
   */
  private ProxyState<StockMovement> proxyState;
  /**
   * Lazily built wrapper over the row's link list, returned again by later getItems calls.
   */
  private RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch> stockMovementDetailsList;

  /**
   * proxyState must already be set by realm$injectObjectContext when this body runs, or this line
   * throws NullPointerException. Marking construction finished moves every setter from the
   * default-value path to the normal write path.
   */
  u0() {
    proxyState.setConstructionFinished();
  }

  @Override
  public void realm$injectObjectContext() {
    // A non-null proxyState means the context was already taken, so a second call keeps the first
    // binding.
    if (this.proxyState != null) {
      return;
    }
    // The thread-local context must have been filled by objectContext.set beforehand, as
    // newProxyInstance and copyOrUpdate do, or the realm, row and column info read here belong to
    // some other object.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (a_2) context.getColumnInfo();
    this.proxyState = new ProxyState<StockMovement>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  @Override
  @SuppressWarnings("cast")
  public long getId() {
    // checkIfValid runs before any column read so that a realm no longer usable fails here rather
    // than inside the row access.
    proxyState.getRealm$realm().checkIfValid();
    return (long) proxyState.getRow$realm().getLong(columnInfo.idIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getUid() {
    // uid is a nullable string column, so this can return null.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uidIndex);
  }

  /**
   * While under construction, the value is written only if default values are accepted, and it
   * goes through the table call whose final true marks it as a default. After construction the
   * realm is validated and the value is written through the row.
   */
  @Override
  public void setId(long value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.idIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.idIndex, value);
  }

  @Override
  public void setUid(String value) {
    // The default-value flag is not consulted for uid, unlike the other setters.
    if (proxyState.isUnderConstruction()) {
      // default value of the primary key is always ignored.
      return;
    }

    // Outside construction every call ends in the exception below, so uid keeps the value the row
    // was created with; the validity check still runs first, so a closed realm reports that
    // instead.
    proxyState.getRealm$realm().checkIfValid();

    throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
  }

  @Override
  @SuppressWarnings("cast")
  public String getOutlet() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.outletIndex);
  }

  @Override
  public void setOutlet(String value) {
    // Same two paths as setId, with null sent to setNull because outlet is a nullable column in
    // the schema.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.outletIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.outletIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.outletIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.outletIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public int getMovementType() {
    proxyState.getRealm$realm().checkIfValid();
    // Every value this class writes to the column comes from an int, so narrowing the stored long
    // back to int returns it unchanged.
    return (int) proxyState.getRow$realm().getLong(columnInfo.movementTypeIndex);
  }

  @Override
  public void setMovementType(int value) {
    // Same construction and normal-write paths as setId; the int widens to the long column type.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.movementTypeIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.movementTypeIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public java.util.Date getDocumentDate() {
    proxyState.getRealm$realm().checkIfValid();
    // A null date is detected here and returned as null rather than being passed to getDate.
    if (proxyState.getRow$realm().isNull(columnInfo.documentDateIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.documentDateIndex);
  }

  @Override
  public void setDocumentDate(java.util.Date value) {
    // Under construction, null and non-null dates take separate table calls, both flagged as
    // defaults; afterwards null clears the column and anything else is stored as a date.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.documentDateIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setDate(columnInfo.documentDateIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.documentDateIndex);
      return;
    }
    proxyState.getRow$realm().setDate(columnInfo.documentDateIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public java.util.Date getCancelDate() {
    proxyState.getRealm$realm().checkIfValid();
    // A null cancel date is returned as null without calling getDate.
    if (proxyState.getRow$realm().isNull(columnInfo.cancelDateIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.cancelDateIndex);
  }

  @Override
  public void setCancelDate(java.util.Date value) {
    // Same paths as setDocumentDate, applied to cancelDate.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.cancelDateIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setDate(columnInfo.cancelDateIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.cancelDateIndex);
      return;
    }
    proxyState.getRow$realm().setDate(columnInfo.cancelDateIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public java.util.Date getCompletedDate() {
    proxyState.getRealm$realm().checkIfValid();
    // A null completed date is returned as null without calling getDate.
    if (proxyState.getRow$realm().isNull(columnInfo.completedDateIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.completedDateIndex);
  }

  @Override
  public void setCompletedDate(java.util.Date value) {
    // Same paths as setDocumentDate, applied to completedDate.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.completedDateIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setDate(columnInfo.completedDateIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.completedDateIndex);
      return;
    }
    proxyState.getRow$realm().setDate(columnInfo.completedDateIndex, value);
  }

  @Override
  public RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch> getItems() {
    // The validity check runs even when the cached list is returned, so a closed realm fails here
    // on every call.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (stockMovementDetailsList != null) {
      return stockMovementDetailsList;
    } else {
      // The list is built once from the row's OsList and cached, so later calls return the same
      // RealmList, and edits made through it change the stored links directly.
      Class<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch> itemClass = StockBatch.class;
      OsList osList = proxyState.getRow$realm().getModelList(columnInfo.stockMovementDetailsIndex);
      stockMovementDetailsList = new RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch>(itemClass, osList, proxyState.getRealm$realm());
      return stockMovementDetailsList;
    }
  }

  @Override
  public void setItems(RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch> value) {
    // While under construction, the call is ignored unless default values are accepted and the
    // field is not excluded. Unmanaged lists are rebuilt with each unmanaged item copied into the
    // realm first, because only managed items have the row keys that links need.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      if (proxyState.getExcludeFields$realm().contains("stockMovementDetails")) {
        return;
      }
      // Null entries and already managed items are kept as they are; only unmanaged items go
      // through copyToRealm, and the caller's list itself is not changed.
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        final RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch> original = value;
        value = new RealmList<com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch>();
        for (com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch item : original) {
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    // Unlike the scalar setters, the construction path does not return early, so the list prepared
    // above is written by the steps below.
    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getModelList(columnInfo.stockMovementDetailsIndex);

    // When the sizes match, existing slots are reused through setRow: with 3 stored links and a
    // 3-item value, positions 0, 1 and 2 are replaced in place. Any size difference clears the
    // list and appends every key, and a null value leaves it empty.
    if (value != null && value.size() == osList.size()) {
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch linkedObject = value.get(i);
        // Each element is checked by proxyState before it is cast to RealmObjectProxy to read its
        // row key.
        proxyState.checkValidObject(linkedObject);
        osList.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
      }
    } else {
      // Clearing happens before the null check, so setItems(null) removes all stored links.
      osList.removeAll();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        osList.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getExternalDocument() {
    // Nullable string column; null is returned as stored.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.externalDocumentIndex);
  }

  @Override
  public void setExternalDocument(String value) {
    // Same two paths as setOutlet, applied to externalDocument.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.externalDocumentIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.externalDocumentIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.externalDocumentIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.externalDocumentIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getBorang8Document() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.borang8DocumentIndex);
  }

  @Override
  public void setBorang8Document(String value) {
    // Same two paths as setOutlet, applied to borang8Document.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.borang8DocumentIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.borang8DocumentIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.borang8DocumentIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.borang8DocumentIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getTransferType() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.transferTypeIndex);
  }

  @Override
  public void setTransferType(String value) {
    // Same two paths as setOutlet, applied to transferType.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.transferTypeIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.transferTypeIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.transferTypeIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.transferTypeIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getDocumentStatus() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.documentStatusIndex);
  }

  @Override
  public void setDocumentStatus(String value) {
    // Same two paths as setOutlet, applied to documentStatus.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.documentStatusIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.documentStatusIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.documentStatusIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.documentStatusIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getDocumentPreviousStatus() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.documentPreviousStatusIndex);
  }

  @Override
  public void setDocumentPreviousStatus(String value) {
    // Same two paths as setOutlet, applied to documentPreviousStatus.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.documentPreviousStatusIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.documentPreviousStatusIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.documentPreviousStatusIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.documentPreviousStatusIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getVerifiedBy() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.verifiedByIndex);
  }

  @Override
  public void setVerifiedBy(String value) {
    // Same two paths as setOutlet, applied to verifiedBy.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.verifiedByIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.verifiedByIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.verifiedByIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.verifiedByIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getIssueBy() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.issueByIndex);
  }

  @Override
  public void setIssueBy(String value) {
    // Same two paths as setOutlet, applied to issueBy.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.issueByIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.issueByIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.issueByIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.issueByIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public java.util.Date getPostingDate() {
    proxyState.getRealm$realm().checkIfValid();
    // A null posting date is returned as null without calling getDate.
    if (proxyState.getRow$realm().isNull(columnInfo.postingDateIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.postingDateIndex);
  }

  @Override
  public void setPostingDate(java.util.Date value) {
    // Same paths as setDocumentDate, applied to postingDate.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.postingDateIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setDate(columnInfo.postingDateIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.postingDateIndex);
      return;
    }
    proxyState.getRow$realm().setDate(columnInfo.postingDateIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getCancelBy() {
    // Nullable string column, read without conversion.
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cancelByIndex);
  }

  @Override
  public void setCancelBy(String value) {
    // Same two paths as setOutlet, applied to cancelBy.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.cancelByIndex, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.cancelByIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.cancelByIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.cancelByIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public boolean isFlag() {
    // isFlag is a required column, so no null check comes before the read.
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isFlagIndex);
  }

  @Override
  public void setFlag(boolean value) {
    // Same paths as setId; the boolean column has no null case.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.isFlagIndex, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.isFlagIndex, value);
  }

  /**
   * copyOrUpdate, insertOrUpdate and setItems read the realm and row of other proxies through this
   * method.
   */
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Returns the single instance built when the class is initialized.
   */
  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return schemaInfo;
  }

  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The capacities 18 and 0 size the persisted and computed property lists; 18 matches the
    // properties added below.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("StockMovement", false, 18, 0);
    // The three flags are primary key, indexed and required. uid is the primary key but not
    // required, so null is a legal key value, which is why the lookups below have a findFirstNull
    // branch.
    builder.addPersistedProperty("uid", RealmFieldType.STRING, true, false, false);
    // id, movementType and isFlag are the only required properties here, matching their primitive
    // Java types; every other scalar property accepts null.
    builder.addPersistedProperty("id", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("outlet", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("movementType", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("documentDate", RealmFieldType.DATE, false, false, false);
    builder.addPersistedProperty("cancelDate", RealmFieldType.DATE, false, false, false);
    builder.addPersistedProperty("completedDate", RealmFieldType.DATE, false, false, false);
    builder.addPersistedProperty("postingDate", RealmFieldType.DATE, false, false, false);
    builder.addPersistedProperty("externalDocument", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("borang8Document", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("transferType", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("documentStatus", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("documentPreviousStatus", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("issueBy", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("verifiedBy", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("cancelBy", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("isFlag", RealmFieldType.BOOLEAN, false, false, true);
    // The link list property is declared here by name and target table name, not by Java class.
    builder.addPersistedLinkProperty("stockMovementDetails", RealmFieldType.LIST, "StockMovementDetail");
    return builder.build();
  }

  /**
   * Initialized when the class is loaded, after which every call to getExpectedObjectSchemaInfo
   * returns this same instance.
   */
  private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Each call resolves a fresh set of keys against the given schema.
   */
  public static a_2 createColumnInfo(OsSchemaInfo schemaInfo) {
    return new a_2(schemaInfo);
  }

  /**
   * The context carries the realm, the row and this table's column info into the constructor, with
   * default values refused and no fields excluded. Clearing it right after construction keeps
   * later proxies built on this thread from picking up this row.
   */
  static u0 newProxyInstance(BaseRealm realm, Row row) {
    BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(StockMovement.class), false, Collections.<String>emptyList());
    u0 proxy = new u0();
    objectContext.clear();
    return proxy;
  }

  /**
   * Returns the incoming object as it is when it is already a live proxy of a realm at the same
   * path, and throws for proxies from another thread's realm. Otherwise it checks the cache; when
   * update is true it looks for a row with the same uid, binding a hit to a new proxy that update
   * overwrites, and a miss or update false creates a new row through copy.
   */
  public static StockMovement copyOrUpdate(Realm realm, a_2 columnInfo, StockMovement object, boolean update,
      Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // Frozen proxies skip these checks and are copied as plain data.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        // The thread check comes before the path check, so a proxy of the same file opened on
        // another thread throws instead of being returned.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The cache maps source objects to results already produced in this call, so an object met
    // twice, including through a list, gets the same managed object.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (StockMovement) cachedRealmObject;
    }
    u0 realmObject = null;
    boolean canUpdate;
    if (update) {
      Table table = realm.getTable(StockMovement.class);
      long pkColumnKey = columnInfo.uidIndex;
      String value = object.getUid();
      long objKey;
      // A null uid is matched against a stored null key, since the key column is nullable.
      if (value == null) {
        objKey = table.findFirstNull(pkColumnKey);
      } else {
        objKey = table.findFirstString(pkColumnKey, value);
      }
      // -1 means no row has this key, so the object is copied as a new row instead.
      if (objKey == -1L) {
        canUpdate = false;
      } else {
        try {
          // The finally block clears the context even if construction throws, so later proxies on
          // this thread are not bound to this row.
          objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.<String>emptyList());
          realmObject = new u0();
          // Caching before update runs means any later reference to the same source object within
          // this call resolves to this proxy.
          cache.put(object, realmObject);
        } finally {
          objectContext.clear();
        }
        canUpdate = update;
      }
    } else {
      canUpdate = update;
    }
    // result is still null when no row was found; copy then supplies it.
    StockMovement result = realmObject;
    if (canUpdate) {
      update(realm, columnInfo, result, object, cache, flags);
    } else {
      result = copy(realm, columnInfo, object, update, cache, flags);
    }
    return result;
  }

  /**
   * Writes all scalar columns into a new row through one OsObjectBuilder, wraps the row in a proxy
   * and caches it, then fills the link list. Items already in the cache reuse their result; the
   * rest go to s0.copyOrUpdate with the same update flag this method received.
   */
  public static StockMovement copy(Realm realm, a_2 columnInfo, StockMovement newObject, boolean update,
      Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // A cache hit returns the earlier result without creating a second row.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (StockMovement) cachedRealmObject;
    }
    Table table = realm.getTable(StockMovement.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    // uid is added together with the other values, so the row is created with its key already set.
    builder.addString(columnInfo.uidIndex, newObject.getUid());
    builder.addInteger(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.outletIndex, newObject.getOutlet());
    builder.addInteger(columnInfo.movementTypeIndex, newObject.getMovementType());
    builder.addDate(columnInfo.documentDateIndex, newObject.getDocumentDate());
    builder.addDate(columnInfo.cancelDateIndex, newObject.getCancelDate());
    builder.addDate(columnInfo.completedDateIndex, newObject.getCompletedDate());
    builder.addDate(columnInfo.postingDateIndex, newObject.getPostingDate());
    builder.addString(columnInfo.externalDocumentIndex, newObject.getExternalDocument());
    builder.addString(columnInfo.borang8DocumentIndex, newObject.getBorang8Document());
    builder.addString(columnInfo.transferTypeIndex, newObject.getTransferType());
    builder.addString(columnInfo.documentStatusIndex, newObject.getDocumentStatus());
    builder.addString(columnInfo.documentPreviousStatusIndex, newObject.getDocumentPreviousStatus());
    builder.addString(columnInfo.issueByIndex, newObject.getIssueBy());
    builder.addString(columnInfo.verifiedByIndex, newObject.getVerifiedBy());
    builder.addString(columnInfo.cancelByIndex, newObject.getCancelBy());
    builder.addBoolean(columnInfo.isFlagIndex, newObject.isFlag());
    u0 proxy = newProxyInstance(realm, builder.createNewObject());
    // The proxy is cached before the list is filled, so any later lookup of newObject in this call
    // finds it instead of copying again.
    cache.put(newObject, proxy);
    // A null source list leaves the new row's list as created; only a non-null list is copied.
    RealmList<StockBatch> details = newObject.getItems();
    if (details != null) {
      RealmList<StockBatch> proxyDetails = proxy.getItems();
      // The list is cleared before items are appended, so it ends up with exactly the source items
      // in source order.
      proxyDetails.clear();
      for (int i = 0; i < details.size(); i++) {
        StockBatch item = details.get(i);
        StockBatch cachedItem = (StockBatch) cache.get(item);
        if (cachedItem != null) {
          proxyDetails.add(cachedItem);
        } else {
          proxyDetails.add(s0.copyOrUpdate(realm, (s0.a_2) realm.getSchema().getColumnInfo(StockBatch.class), item, update, cache,
              flags));
        }
      }
    }
    return proxy;
  }

  // Overwrites every column of an existing managed object with the values of newObject.
  static StockMovement update(Realm realm, a_2 columnInfo, StockMovement realmObject, StockMovement newObject,
      Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // The row written is the one matching newObject's uid, which copyOrUpdate already found and
    // bound to realmObject.
    Table table = realm.getTable(StockMovement.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addString(columnInfo.uidIndex, newObject.getUid());
    builder.addInteger(columnInfo.idIndex, newObject.getId());
    builder.addString(columnInfo.outletIndex, newObject.getOutlet());
    builder.addInteger(columnInfo.movementTypeIndex, newObject.getMovementType());
    builder.addDate(columnInfo.documentDateIndex, newObject.getDocumentDate());
    builder.addDate(columnInfo.cancelDateIndex, newObject.getCancelDate());
    builder.addDate(columnInfo.completedDateIndex, newObject.getCompletedDate());
    builder.addDate(columnInfo.postingDateIndex, newObject.getPostingDate());
    builder.addString(columnInfo.externalDocumentIndex, newObject.getExternalDocument());
    builder.addString(columnInfo.borang8DocumentIndex, newObject.getBorang8Document());
    builder.addString(columnInfo.transferTypeIndex, newObject.getTransferType());
    builder.addString(columnInfo.documentStatusIndex, newObject.getDocumentStatus());
    builder.addString(columnInfo.documentPreviousStatusIndex, newObject.getDocumentPreviousStatus());
    builder.addString(columnInfo.issueByIndex, newObject.getIssueBy());
    builder.addString(columnInfo.verifiedByIndex, newObject.getVerifiedBy());
    builder.addString(columnInfo.cancelByIndex, newObject.getCancelBy());
    builder.addBoolean(columnInfo.isFlagIndex, newObject.isFlag());
    // Items are resolved through the cache first; the rest go to s0.copyOrUpdate with update
    // forced to true, so existing StockBatch rows are overwritten rather than duplicated.
    RealmList<StockBatch> details = newObject.getItems();
    if (details != null) {
      RealmList<StockBatch> managedDetails = new RealmList<>();
      for (int i = 0; i < details.size(); i++) {
        StockBatch item = details.get(i);
        StockBatch cachedItem = (StockBatch) cache.get(item);
        if (cachedItem != null) {
          managedDetails.add(cachedItem);
        } else {
          managedDetails.add(s0.copyOrUpdate(realm, (s0.a_2) realm.getSchema().getColumnInfo(StockBatch.class), item, true, cache,
              flags));
        }
      }
      builder.addObjectList(columnInfo.stockMovementDetailsIndex, managedDetails);
    } else {
      // A null source list is written as an empty list, so every stored link is removed.
      builder.addObjectList(columnInfo.stockMovementDetailsIndex, new RealmList<StockBatch>());
    }
    // All values collected above are written to the existing row in one step; nothing is written
    // before this call.
    builder.updateExistingTopLevelObject();
    // realmObject already points at the updated row, so it is returned as it was passed in.
    return realmObject;
  }

  /**
   * Writes one object straight to the table and returns its object key without building a proxy. A
   * proxy already managed by a realm at the same path just returns its own key. Otherwise the row
   * is found by uid, or created with that key, and every column is overwritten.
   */
  public static long insertOrUpdate(Realm realm, StockMovement object, Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null
          && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
        // Unlike copyOrUpdate, there is no thread check here; only the realm path is compared.
        return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
      }
    }
    Table table = realm.getTable(StockMovement.class);
    long tableNativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(StockMovement.class);
    long pkColumnKey = columnInfo.uidIndex;
    String primaryKeyValue = object.getUid();
    long foundKey;
    if (primaryKeyValue == null) {
      // A null uid is matched against a stored null key.
      foundKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
    } else {
      foundKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
    }
    // -1 from the lookup means the key is not present, so a new row is created with this primary
    // key value.
    long objKey = foundKey == -1L ? OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue) : foundKey;
    // The key is cached before the list is written, so a later item that resolves to this same
    // object reuses the key instead of writing it again.
    cache.put(object, objKey);
    // The final false on each native setter marks the value as an explicit write, not a default.
    Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, objKey, object.getId(), false);
    String outlet = object.getOutlet();
    if (outlet != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.outletIndex, objKey, outlet, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.outletIndex, objKey, false);
    }
    Table.nativeSetLong(tableNativePtr, columnInfo.movementTypeIndex, objKey, object.getMovementType(), false);
    Date documentDate = object.getDocumentDate();
    if (documentDate != null) {
      // Dates are stored as timestamps built from getTime, the milliseconds since the epoch.
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.documentDateIndex, objKey, documentDate.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.documentDateIndex, objKey, false);
    }
    Date cancelDate = object.getCancelDate();
    if (cancelDate != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.cancelDateIndex, objKey, cancelDate.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.cancelDateIndex, objKey, false);
    }
    Date completedDate = object.getCompletedDate();
    if (completedDate != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.completedDateIndex, objKey, completedDate.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.completedDateIndex, objKey, false);
    }
    Date postingDate = object.getPostingDate();
    if (postingDate != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.postingDateIndex, objKey, postingDate.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.postingDateIndex, objKey, false);
    }
    String externalDocument = object.getExternalDocument();
    if (externalDocument != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.externalDocumentIndex, objKey, externalDocument, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.externalDocumentIndex, objKey, false);
    }
    String borang8Document = object.getBorang8Document();
    if (borang8Document != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.borang8DocumentIndex, objKey, borang8Document, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.borang8DocumentIndex, objKey, false);
    }
    String transferType = object.getTransferType();
    if (transferType != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.transferTypeIndex, objKey, transferType, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.transferTypeIndex, objKey, false);
    }
    String documentStatus = object.getDocumentStatus();
    if (documentStatus != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.documentStatusIndex, objKey, documentStatus, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.documentStatusIndex, objKey, false);
    }
    String documentPreviousStatus = object.getDocumentPreviousStatus();
    if (documentPreviousStatus != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.documentPreviousStatusIndex, objKey, documentPreviousStatus, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.documentPreviousStatusIndex, objKey, false);
    }
    String issueBy = object.getIssueBy();
    if (issueBy != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.issueByIndex, objKey, issueBy, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.issueByIndex, objKey, false);
    }
    String verifiedBy = object.getVerifiedBy();
    if (verifiedBy != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.verifiedByIndex, objKey, verifiedBy, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.verifiedByIndex, objKey, false);
    }
    String cancelBy = object.getCancelBy();
    if (cancelBy != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.cancelByIndex, objKey, cancelBy, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.cancelByIndex, objKey, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.isFlagIndex, objKey, object.isFlag(), false);
    // Opens the link list column of the row just written; stored links are replaced by the steps
    // below.
    OsList detailsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.stockMovementDetailsIndex);
    RealmList<StockBatch> details = object.getItems();
    // With 2 stored links and 4 incoming items, the sizes differ, so the list is cleared and 4
    // keys are appended; with 4 and 4, each slot is overwritten in place.
    if (details != null && details.size() == detailsOsList.size()) {
      int objects = details.size();
      for (int i = 0; i < objects; i++) {
        StockBatch item = details.get(i);
        Long cacheItemKey = cache.get(item);
        if (cacheItemKey == null) {
          // Items not yet written in this call are inserted through s0.insertOrUpdate, which
          // supplies their key and records it in the shared cache.
          cacheItemKey = s0.insertOrUpdate(realm, item, cache);
        }
        detailsOsList.setRow(i, cacheItemKey);
      }
    } else {
      // Clearing comes before the null check, so a null source list leaves the stored list empty.
      detailsOsList.removeAll();
      if (details != null) {
        for (StockBatch item : details) {
          Long cacheItemKey = cache.get(item);
          if (cacheItemKey == null) {
            cacheItemKey = s0.insertOrUpdate(realm, item, cache);
          }
          detailsOsList.addRow(cacheItemKey);
        }
      }
    }
    return objKey;
  }

  /**
   * Follows the same steps as the single-object version, but looks up the table, native pointer,
   * column info and key column once for the whole iterator. Every element must be a StockMovement,
   * or the cast below throws ClassCastException.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
    Table table = realm.getTable(StockMovement.class);
    long tableNativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(StockMovement.class);
    long pkColumnKey = columnInfo.uidIndex;
    while (objects.hasNext()) {
      StockMovement object = (StockMovement) objects.next();
      // Objects already written in this call are skipped, including repeats later in the iterator.
      if (cache.containsKey(object)) {
        continue;
      }
      if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
        RealmObjectProxy proxy = (RealmObjectProxy) object;
        if (proxy.realmGet$proxyState().getRealm$realm() != null
            && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          // A proxy already in a realm at this path is only recorded with its key; none of its
          // columns are rewritten.
          cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
          continue;
        }
      }
      String primaryKeyValue = object.getUid();
      long objKey;
      if (primaryKeyValue == null) {
        objKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
      } else {
        objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
      }
      // -1 means no row has this uid, so a new row is created with it.
      if (objKey == -1L) {
        objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
      }
      // Recorded before the list is written, as in the single-object version.
      cache.put(object, objKey);
      Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, objKey, object.getId(), false);
      String outlet = object.getOutlet();
      if (outlet != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.outletIndex, objKey, outlet, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.outletIndex, objKey, false);
      }
      Table.nativeSetLong(tableNativePtr, columnInfo.movementTypeIndex, objKey, object.getMovementType(), false);
      Date documentDate = object.getDocumentDate();
      if (documentDate != null) {
        // Stored as a timestamp in milliseconds from getTime, or as null when absent.
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.documentDateIndex, objKey, documentDate.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.documentDateIndex, objKey, false);
      }
      Date cancelDate = object.getCancelDate();
      if (cancelDate != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.cancelDateIndex, objKey, cancelDate.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.cancelDateIndex, objKey, false);
      }
      Date completedDate = object.getCompletedDate();
      if (completedDate != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.completedDateIndex, objKey, completedDate.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.completedDateIndex, objKey, false);
      }
      Date postingDate = object.getPostingDate();
      if (postingDate != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.postingDateIndex, objKey, postingDate.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.postingDateIndex, objKey, false);
      }
      String externalDocument = object.getExternalDocument();
      if (externalDocument != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.externalDocumentIndex, objKey, externalDocument, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.externalDocumentIndex, objKey, false);
      }
      String borang8Document = object.getBorang8Document();
      if (borang8Document != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.borang8DocumentIndex, objKey, borang8Document, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.borang8DocumentIndex, objKey, false);
      }
      String transferType = object.getTransferType();
      if (transferType != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.transferTypeIndex, objKey, transferType, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.transferTypeIndex, objKey, false);
      }
      String documentStatus = object.getDocumentStatus();
      if (documentStatus != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.documentStatusIndex, objKey, documentStatus, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.documentStatusIndex, objKey, false);
      }
      String documentPreviousStatus = object.getDocumentPreviousStatus();
      if (documentPreviousStatus != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.documentPreviousStatusIndex, objKey, documentPreviousStatus, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.documentPreviousStatusIndex, objKey, false);
      }
      String issueBy = object.getIssueBy();
      if (issueBy != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.issueByIndex, objKey, issueBy, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.issueByIndex, objKey, false);
      }
      String verifiedBy = object.getVerifiedBy();
      if (verifiedBy != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.verifiedByIndex, objKey, verifiedBy, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.verifiedByIndex, objKey, false);
      }
      String cancelBy = object.getCancelBy();
      if (cancelBy != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.cancelByIndex, objKey, cancelBy, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.cancelByIndex, objKey, false);
      }
      Table.nativeSetBoolean(tableNativePtr, columnInfo.isFlagIndex, objKey, object.isFlag(), false);
      // The link list is rebuilt with the same equal-size and clear-and-append rules as the
      // single-object version.
      OsList detailsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.stockMovementDetailsIndex);
      RealmList<StockBatch> details = object.getItems();
      if (details != null && details.size() == detailsOsList.size()) {
        int count = details.size();
        for (int i = 0; i < count; i++) {
          StockBatch item = details.get(i);
          Long cacheItemKey = cache.get(item);
          if (cacheItemKey == null) {
            // Items not yet in the cache are written through s0.insertOrUpdate, which adds their
            // key to the cache.
            cacheItemKey = s0.insertOrUpdate(realm, item, cache);
          }
          detailsOsList.setRow(i, cacheItemKey);
        }
      } else {
        detailsOsList.removeAll();
        if (details != null) {
          for (StockBatch item : details) {
            Long cacheItemKey = cache.get(item);
            if (cacheItemKey == null) {
              cacheItemKey = s0.insertOrUpdate(realm, item, cache);
            }
            detailsOsList.addRow(cacheItemKey);
          }
        }
      }
    }
  }

  // Builds an unmanaged copy down to maxDepth; the detail list is left null at the last level.
  public static StockMovement createDetachedCopy(StockMovement realmObject, int currentDepth, int maxDepth,
      Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    // A null input or a depth beyond maxDepth yields null, for example a call at depth 1 when
    // maxDepth is 0.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    // The cache maps each managed object to its unmanaged copy and the shallowest depth at which
    // it was copied.
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    StockMovement unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new StockMovement();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // An object cached at depth 2 and reached again at depth 1 is refilled, because the
      // shallower visit can copy one more level of its list; reached again at depth 3, the cached
      // copy is returned unchanged.
      if (currentDepth >= cachedObject.minDepth) {
        return (StockMovement) cachedObject.object;
      }
      unmanagedObject = (StockMovement) cachedObject.object;
      // The existing copy is reused and refilled, so every earlier reference to it sees the deeper
      // content.
      cachedObject.minDepth = currentDepth;
    }
    unmanagedObject.setUid(realmObject.getUid());
    unmanagedObject.setId(realmObject.getId());
    unmanagedObject.setOutlet(realmObject.getOutlet());
    unmanagedObject.setMovementType(realmObject.getMovementType());
    unmanagedObject.setDocumentDate(realmObject.getDocumentDate());
    unmanagedObject.setCancelDate(realmObject.getCancelDate());
    unmanagedObject.setCompletedDate(realmObject.getCompletedDate());
    unmanagedObject.setPostingDate(realmObject.getPostingDate());
    unmanagedObject.setExternalDocument(realmObject.getExternalDocument());
    unmanagedObject.setBorang8Document(realmObject.getBorang8Document());
    unmanagedObject.setTransferType(realmObject.getTransferType());
    unmanagedObject.setDocumentStatus(realmObject.getDocumentStatus());
    unmanagedObject.setDocumentPreviousStatus(realmObject.getDocumentPreviousStatus());
    unmanagedObject.setIssueBy(realmObject.getIssueBy());
    unmanagedObject.setVerifiedBy(realmObject.getVerifiedBy());
    unmanagedObject.setCancelBy(realmObject.getCancelBy());
    unmanagedObject.setFlag(realmObject.isFlag());
    if (currentDepth == maxDepth) {
      unmanagedObject.setItems(null);
    } else {
      // Below maxDepth the managed list is read here, and each item is copied one level deeper
      // into a new unmanaged list.
      RealmList<StockBatch> managedDetails = realmObject.getItems();
      RealmList<StockBatch> unmanagedDetails = new RealmList<StockBatch>();
      // The new list is attached before it is filled, so the copy holds it even while the items
      // are being copied.
      unmanagedObject.setItems(unmanagedDetails);
      int nextDepth = currentDepth + 1;
      int size = managedDetails.size();
      for (int i = 0; i < size; i++) {
        // Items go to s0.createDetachedCopy with the same cache, and an item that comes back null
        // is still added as a null entry.
        unmanagedDetails.add(s0.createDetachedCopy(managedDetails.get(i), nextDepth, maxDepth, cache));
      }
    }
    return unmanagedObject;
  }

  @Override
  public int hashCode() {
    // The hash combines realm path, table name and object key with the usual 17 and 31 factors. It
    // leaves out the frozen state and the version, which equals also compares, so proxies that are
    // equal always hash alike.
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long rowIndex = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // The 64-bit key is folded into 32 bits: key 5 contributes 5, and key 0x100000001 XORed with
    // its upper half 1 gives 0x100000000, which casts to 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    // getClass is compared instead of instanceof, so a plain StockMovement never equals a proxy.
    if (getClass() != o.getClass()) return false;

    u0 aStockMovement = (u0)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aStockMovement.proxyState.getRealm$realm().getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    boolean frozen = proxyState.getRealm$realm().isFrozen();
    boolean otherFrozen = aStockMovement.proxyState.getRealm$realm().isFrozen();
    //noinspection SimplifiableIfStatement
    if (frozen != otherFrozen) return false;

    // The version IDs of both realms must match exactly, otherwise the proxies are unequal even
    // for the same row.
    if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aStockMovement.proxyState.getRealm$realm().sharedRealm.getVersionID())) return false;
    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = aStockMovement.proxyState.getRow$realm().getTable().getName();
    //noinspection SimplifiableIfStatement
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
    // After every other check passes, the object key alone decides equality.
    if (proxyState.getRow$realm().getObjectKey() != aStockMovement.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  @Override
  public String toString() {
    // A deleted object or closed realm yields a fixed string, since reading any column would fail.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("StockMovement = proxy[");
    stringBuilder.append("{uid:");
    // Nullable fields print the text null instead of failing.
    stringBuilder.append(getUid() != null ? getUid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{id:");
    stringBuilder.append(getId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{outlet:");
    stringBuilder.append(getOutlet() != null ? getOutlet() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{movementType:");
    stringBuilder.append(getMovementType());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{documentDate:");
    stringBuilder.append(getDocumentDate() != null ? getDocumentDate() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{cancelDate:");
    stringBuilder.append(getCancelDate() != null ? getCancelDate() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{completedDate:");
    stringBuilder.append(getCompletedDate() != null ? getCompletedDate() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{postingDate:");
    stringBuilder.append(getPostingDate() != null ? getPostingDate() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{externalDocument:");
    stringBuilder.append(getExternalDocument() != null ? getExternalDocument() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borang8Document:");
    stringBuilder.append(getBorang8Document() != null ? getBorang8Document() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{transferType:");
    stringBuilder.append(getTransferType() != null ? getTransferType() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{documentStatus:");
    stringBuilder.append(getDocumentStatus() != null ? getDocumentStatus() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{documentPreviousStatus:");
    stringBuilder.append(getDocumentPreviousStatus() != null ? getDocumentPreviousStatus() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{issueBy:");
    stringBuilder.append(getIssueBy() != null ? getIssueBy() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{verifiedBy:");
    stringBuilder.append(getVerifiedBy() != null ? getVerifiedBy() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{cancelBy:");
    stringBuilder.append(getCancelBy() != null ? getCancelBy() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isFlag:");
    stringBuilder.append(isFlag());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{stockMovementDetails:");
    // Only the size of the list is printed, not its items; getItems creates and caches the list
    // wrapper if no earlier call did.
    stringBuilder.append("RealmList<StockMovementDetail>[").append(getItems().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

}
