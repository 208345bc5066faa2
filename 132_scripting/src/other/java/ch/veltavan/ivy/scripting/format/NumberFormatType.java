/*
 * Lists the kinds of number format. The flag tells NumberFormatConfig whether grouping and digit
 * settings apply, and it is true only for NUMBER, CURRENCY and PERCENT.
 */
package ch.veltavan.ivy.scripting.format;

public enum NumberFormatType
{
  DEFAULT(false),
  NUMBER(true),
  INTEGER(false),
  CURRENCY(true),
  PERCENT(true),
  PATTERN(false),
  SCRIPT(false);

  private final boolean addidionalInfo;

  private NumberFormatType(boolean addidionalInfo)
  {
    this.addidionalInfo = addidionalInfo;
  }

  public boolean hasAddidionalInfo()
  {
    return addidionalInfo;
  }
};
