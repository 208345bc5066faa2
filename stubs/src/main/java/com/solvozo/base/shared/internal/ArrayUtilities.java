// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.internal;

/** Array constants and helpers. */
public final class ArrayUtilities
{
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtilities()
  {
  }
}
