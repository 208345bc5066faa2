// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import java.util.Locale;

/** Converts fractions to percent texts and back, with a number of fractional digits. */
public class UIPercentDataType extends UINumberDataType
{
  private int fractionalDigits;
  private Locale locale = Locale.getDefault();

  public int getFractionalDigits()
  {
    return fractionalDigits;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
  }
}
