/*
 * Annotation read at run time by PresenterBinder to learn which Presenter subclass to create for a
 * view class.
 */
package com.zenmerex.gaf.mvp.bijection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the presenter class of a view (an activity or a fragment). The view creates one instance
 * of it with the no-arg constructor. The annotation is inherited, and a subclass's own annotation
 * wins over its parent's.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {
    /**
     * Needs a no-arg constructor, which may be private; PresenterBinder throws when it can't
     * create an instance.
     */
    Class<? extends Presenter> value();
}
