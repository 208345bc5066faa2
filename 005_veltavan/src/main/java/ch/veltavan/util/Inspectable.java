package ch.veltavan.util;

/**
 * An object that can write a description of itself, e.g. for debugging.
 */
public interface Inspectable
{
  /**
   * Appends the description of this object to the builder.
   */
  void appendTo(StringBuilder builder);
}
