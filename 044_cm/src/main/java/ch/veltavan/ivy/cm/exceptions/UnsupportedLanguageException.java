package ch.veltavan.ivy.cm.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * This exception is thrown if the given language is not supported by the 
 * Content Management System.
 * 
 */
public class UnsupportedLanguageException extends ContentManagementRuntimeException
{
  private static final long serialVersionUID = 1L;
  private Locale fLanguage;

  /**
   * @param lang - language which is not supported.
   */
  public UnsupportedLanguageException(Locale lang)
  {
    // MessageFormat renders the locale with toString, e.g. Locale.GERMAN gives "Language <de> is
    // not supported by cms".
    super(MessageFormat.format("Language <{0}> is not supported by cms", lang));
    this.fLanguage = lang;
  }
  
  /**
   * @return the {@link Locale language} which is not supported.
   */
  public Locale getUnsupportedLanguage()
  {
    return fLanguage;
  }
}
