// Part of an in-memory stand-in for Realm (io.realm.annotations.LinkingObjects).
package io.realm.annotations;

/** On a RealmResults field: the objects whose field {@code value()} links to this one. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
public @interface LinkingObjects { String value() default ""; }
