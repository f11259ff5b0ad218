package app.inventory.cache;

/**
 * One item an ItemSearchIndex search found.
 */
public class SearchHit {
  private final long itemId;

  public SearchHit(long itemId) {
    this.itemId = itemId;
  }

  public long getItemId() {
    return itemId;
  }
}
