// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.datatype;

import java.util.Locale;

/** Percent values: a fraction shown as percent with a number of fractional digits. */
public class ULCPercentDataType extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final Locale locale;
  private int fractionalDigits;

  public ULCPercentDataType()
  {
    this(null, Locale.getDefault());
  }

  public ULCPercentDataType(ULCAbstractErrorManager errorManager, Locale locale)
  {
    super(errorManager);
    this.locale = locale;
  }

  public Locale getLocale() { return locale; }
  public int getFractionalDigits() { return fractionalDigits; }
}
