package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.datatype.ULCAbstractDataType;
import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

import java.util.Locale;

/**
 * Times of day of a rich dialog's input widget (client: UITimeDataType2): formatted and parsed in the
 * formatting locale, either in a java.text.DateFormat style or by a pattern.
 */
public class ULCTimeDataType2 extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final int fStyle;
  private final String fPattern;
  private final Locale fFormattingLocale;

  /**
   * @param style a style of java.text.DateFormat, e.g. DateFormat.SHORT
   */
  public ULCTimeDataType2(ULCAbstractErrorManager errorManager, int style, Locale formattingLocale)
  {
    super(errorManager);
    fStyle = style;
    fPattern = null;
    fFormattingLocale = formattingLocale;
  }

  public ULCTimeDataType2(ULCAbstractErrorManager errorManager, String pattern, Locale formattingLocale)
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
      setStateUI("timeStyle", fStyle);
    }
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UITimeDataType2";
  }
}
