package ch.veltavan.ivy.process.schema.script;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Supports macros for dynamic content. Macros are IvyScript expressions enclosed in
 * <code>&lt;%=</code> and <code>%&gt;</code>, enabling the embedding of dynamic values such as data
 * class attributes. For example, to interpolate an attribute of a data class use <code>&lt;%=in.attribute%&gt;</code>.
 */
@Target(
  { ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@CustomType(MacroSchema.class)
public @interface Macro
{}
