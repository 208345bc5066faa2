/*
 * A mutable boolean wrapper that starts false unless a value is given; callers read and change it
 * through the getter and setter.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

/**
 * Mutable boolean holder.
 */
public class Flag
{
  private boolean value;

  public Flag()
  {
    this(false);
  }

  public Flag(boolean initValue)
  {
    value = initValue;
  }

  public void setValue(boolean newValue)
  {
    value = newValue;
  }

  public boolean getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return value ? "Flag(true)" : "Flag(false)";
  }
}
