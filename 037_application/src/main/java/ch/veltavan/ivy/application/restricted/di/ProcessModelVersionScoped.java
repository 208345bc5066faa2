package ch.veltavan.ivy.application.restricted.di;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Scoped annotation for services instantiated once in the scope of {@linkplain IProcessModelVersion}.
 * </p>
 *
 */
@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ScopeAnnotation
public @interface ProcessModelVersionScoped
{

}
