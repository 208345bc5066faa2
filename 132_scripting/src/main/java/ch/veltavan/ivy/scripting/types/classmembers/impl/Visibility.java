/*
 * Two-state flag whose isHidden() is true only for HIDDEN.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

public enum Visibility
{
  VISIBLE, HIDDEN;

  boolean isHidden()
  {
    if (HIDDEN == this)
    {
      return true;
    }
    return false;
  }
}
