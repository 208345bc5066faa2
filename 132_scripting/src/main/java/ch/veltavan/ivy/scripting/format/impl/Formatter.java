/*
 * Adapts a JDK Format to IFormatter. Null input gives an empty string, and without a Format the
 * value's toString is returned.
 */
package ch.veltavan.ivy.scripting.format.impl;

import ch.veltavan.ivy.scripting.format.IFormatter;

import java.text.Format;

public class Formatter implements IFormatter
{
  private final Format format;

  public Formatter(Format format)
  {
    this.format = format;
  }

  @Override
  public String format(Object obj)
  {
    if (obj != null)
    {
      if (format != null)
      {
        return format.format(obj);
      }
      else
      {
        return obj.toString();
      }
    }
    return "";
  }

}
