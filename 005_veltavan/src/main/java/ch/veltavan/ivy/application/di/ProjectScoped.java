/*
 * Guice scope annotation; runtime retention lets Guice read it, and ApplicationModule binds it to
 * ProjectScopeImpl.
 */
package ch.veltavan.ivy.application.di;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( {ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ScopeAnnotation
public @interface ProjectScoped
{}
