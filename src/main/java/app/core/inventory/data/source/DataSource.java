package app.core.inventory.data.source;

/**
 * A source of local data that holds resources until it is disposed.
 */
public interface DataSource {

  void dispose();

}
