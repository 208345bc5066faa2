package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.datatype.ULCAbstractDataType;
import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

import java.util.Locale;

/**
 * Dates with time of day of a rich dialog's input widget (client: UIDateTimeDataType2): formatted and parsed in the
 * formatting locale, either in a java.text.DateFormat style or by a pattern.
 */
public class ULCDateTimeDataType2 extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final int fStyle;
  private final String fPattern;
  private final Locale fFormattingLocale;

  /**
   * @param style a style of java.text.DateFormat, e.g. DateFormat.SHORT
   */
  public ULCDateTimeDataType2(ULCAbstractErrorManager errorManager, int style, Locale formattingLocale)
  {
    super(errorManager);
    fStyle = style;
    fPattern = null;
    fFormattingLocale = formattingLocale;
  }

  public ULCDateTimeDataType2(ULCAbstractErrorManager errorManager, String pattern, Locale formattingLocale)
  {
    super(errorManager);
    fStyle = -1;
    fPattern = pattern;
    fFormattingLocale = formattingLocale;
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("formattingLocale", fFormattingLocale);
    if (fPattern != null)
    {
      setStateUI("formatString", fPattern);
    }
    else
    {
      setStateUI("dateStyle", fStyle);
      setStateUI("timeStyle", fStyle);
    }
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIDateTimeDataType2";
  }
}
