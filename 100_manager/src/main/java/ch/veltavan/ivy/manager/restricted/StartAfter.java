package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.ivy.manager.IManager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation allows us to define a dependency management for a managers start and stop method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StartAfter
{
    /**
     * Classes that must start before, and stop after, the annotated manager; runtime retention
     * lets getAnnotation read them.
     */
    Class<? extends IManager>[] value();
}
