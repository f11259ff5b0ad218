package app.core.inventory.data.source;

/**
 * Thrown when data is read through a Realm that was already closed.
 */
public class ClosedRealmException extends IllegalStateException {

  public ClosedRealmException(String message) {
    super(message);
  }

}
