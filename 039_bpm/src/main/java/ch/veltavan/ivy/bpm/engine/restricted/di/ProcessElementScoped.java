/*
 * Guice scope annotation, kept at runtime and allowed on types and methods, that marks bindings
 * scoped to a process element.
 */
package ch.veltavan.ivy.bpm.engine.restricted.di;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ScopeAnnotation
public @interface ProcessElementScoped {}
