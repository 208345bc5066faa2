package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.datatype.ULCAbstractDataType;
import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

import java.util.Locale;

/**
 * Dates of a rich dialog's input widget (client: UIDateDataType2): formatted and parsed in the
 * formatting locale, either in a java.text.DateFormat style or by a pattern.
 */
public class ULCDateDataType2 extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final int fDateStyle;
  private final String fPattern;
  private final Locale fFormattingLocale;

  /**
   * @param dateStyle a style of java.text.DateFormat, e.g. DateFormat.SHORT
   */
  public ULCDateDataType2(ULCAbstractErrorManager errorManager, int dateStyle, Locale formattingLocale)
  {
    super(errorManager);
    fDateStyle = dateStyle;
    fPattern = null;
    fFormattingLocale = formattingLocale;
  }

  public ULCDateDataType2(ULCAbstractErrorManager errorManager, String pattern, Locale formattingLocale)
  {
    super(errorManager);
    fDateStyle = -1;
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
      setStateUI("dateStyle", fDateStyle);
    }
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIDateDataType2";
  }
}
