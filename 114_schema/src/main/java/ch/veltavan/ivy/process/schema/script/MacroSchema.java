/*
 * Marker type that Macro names in its @CustomType annotation, carrying the schema description for
 * macro strings.
 */
package ch.veltavan.ivy.process.schema.script;

import com.fasterxml.jackson.annotation.JsonClassDescription;

/**
 * Marks this interface as a wrapper around a plain string.
 */
@StringWrapper
@JsonClassDescription(
  """
  Supports macros for dynamic content.
  Macros are IvyScript expressions enclosed in '<%=' and '%>', enabling the embedding of dynamic values such as data class attributes.
  For example, to interpolate an attribute of a data class use '<%=in.attribute%>'.""")
public interface MacroSchema {}
