// Part of an in-memory stand-in for Realm (io.realm.annotations.RealmModule).
package io.realm.annotations;

/** Names the model classes a configuration may use (RealmConfiguration.Builder.modules). */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;
    boolean allClasses() default false;
    Class<?>[] classes() default {};
}
