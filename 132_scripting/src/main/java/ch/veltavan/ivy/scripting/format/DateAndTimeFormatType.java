package ch.veltavan.ivy.scripting.format;

import java.text.DateFormat;

public enum DateAndTimeFormatType
{
  /** @see java.text.DateFormat#DEFAULT */
  DEFAULT(DateFormat.DEFAULT),
  /** @see java.text.DateFormat#SHORT */
  SHORT(DateFormat.SHORT),
  /** @see java.text.DateFormat#MEDIUM */
  MEDIUM(DateFormat.MEDIUM),
  /** @see java.text.DateFormat#LONG */
  LONG(DateFormat.LONG),
  /** @see java.text.DateFormat#FULL */
  FULL(DateFormat.FULL),
  /** @see java.text.SimpleDateFormat */
  PATTERN(-1),
  /** @see ch.veltavan.ivy.scripting.format.impl.DateScriptFormatter */
  SCRIPT(-1);

  /**
   * Only the DateFormat style constants carry a real style; PATTERN and SCRIPT hold -1, which
   * DateFormatConfig never passes on to DateFormat.
   */
  private final int style; //defined by java.text.DateFormat

  private DateAndTimeFormatType(int style)
  {
    this.style = style;
  }

  public int getStyle()
  {
    return style;
  }
}
