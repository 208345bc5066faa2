package ch.veltavan.log.impl;

import ch.veltavan.log.Logger;

import java.text.MessageFormat;

public class AdvancedMessage
{
  private final static Logger LOGGER = Logger.getLogger(AdvancedMessage.class);

  /**
   * Expands a message format with arguments (if any).
   *
   * @param formatedMessage the message in {@link MessageFormat} format
   * @param args may be empty in this case the formatedMessage will be used as message
   * @return the expanded message
   */
  public static String format(String formatedMessage, Object... args)
  {
    // Without arguments the text is returned unchanged, so quotes and braces in it are not
    // interpreted as MessageFormat syntax.
    if (args.length == 0)
    {
      return formatedMessage;
    }
    try
    {
      return MessageFormat.format(formatedMessage, args);
    }
    catch (Exception ex)
    {
      // A pattern that cannot be expanded is logged as a warning. The unexpanded text is still
      // returned, so the caller's message is not lost.
      LOGGER.warn("Could not expand formated log message '" + formatedMessage + "'", ex);
      return formatedMessage;
    }
  }

}
