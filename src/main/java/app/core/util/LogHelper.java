package app.core.util;

import java.util.logging.Logger;

/**
 * Log tags and loggers for the app's classes.
 */
public final class LogHelper {

  private static final String PREFIX = "xm.";
  private static final int MAX_TAG_LENGTH = 23;

  private LogHelper() {
  }

  /**
   * A tag for android.util.Log, cut to the 23 characters older Android versions accept.
   */
  public static String tag(String name) {
    String tag = PREFIX + name;
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }

  public static Logger getLogger(String name) {
    return Logger.getLogger(tag(name));
  }

}
