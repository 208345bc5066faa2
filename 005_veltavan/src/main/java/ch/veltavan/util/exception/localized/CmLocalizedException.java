package ch.veltavan.util.exception.localized;

import java.util.Map;

/**
 * Allows to configure the location of a translated message.
 *
 */
public interface CmLocalizedException
{
  /**
   * Location of the translated message. The arguments are substituted into it.
   */
  String messageContentPath();

  Map<String, Object> arguments();
}
