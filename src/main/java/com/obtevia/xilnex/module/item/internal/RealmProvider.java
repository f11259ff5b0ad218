package com.obtevia.xilnex.module.item.internal;

import app.core.settings.Settings;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the local item store of a session: one Realm per account and stock location, so two
 * calls with the same session share their data.
 */
public class RealmProvider {

  private RealmProvider() {
  }

  /**
   * Each call returns a new instance, which the caller closes.
   */
  public static Realm getRealm(Settings settings) {
    RealmConfiguration config = new RealmConfiguration.Builder()
        .name("item-" + settings.getAccountId() + "-" + settings.getLocationId())
        .build();
    return Realm.getInstance(config);
  }

}
