// Part of an in-memory stand-in for Realm (io.realm.ImportFlag); accepted and ignored.
package io.realm;

public enum ImportFlag { CHECK_SAME_VALUES_BEFORE_SET }
