/*
 * Holds one untyped public field, Formats, serving as a schema shape.
 */
package ch.veltavan.ivy.format.schema.impl;

public class FormatsSchema {
  @SuppressWarnings("unused") // schema
  public Object Formats;
}
