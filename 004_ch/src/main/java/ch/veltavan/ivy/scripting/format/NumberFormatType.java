package ch.veltavan.ivy.scripting.format;

/**
 *
 * With additional info defines how the number will be formatted
 *
 */
public enum NumberFormatType {
  /**
   * Only NUMBER, CURRENCY and PERCENT report additional info through hasAddidionalInfo.
   */
  DEFAULT(false),
  NUMBER(true),
  INTEGER(false),
  CURRENCY(true),
  PERCENT(true),
  PATTERN(false),
  SCRIPT(false);

  private boolean fAdditionalInfo;

  private NumberFormatType(boolean aditionalInfor) {
    fAdditionalInfo = aditionalInfor;
  }

  public boolean hasAddidionalInfo() {
    return fAdditionalInfo;
  }
}
