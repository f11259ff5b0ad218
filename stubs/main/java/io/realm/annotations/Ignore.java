// Part of an in-memory stand-in for Realm (io.realm.annotations.Ignore).
package io.realm.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
public @interface Ignore {}
