// Part of an in-memory stand-in for Realm (io.realm.annotations.RealmClass).
package io.realm.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
@java.lang.annotation.Inherited
public @interface RealmClass {
    String value() default "";
    String name() default "";
    boolean embedded() default false;
}
