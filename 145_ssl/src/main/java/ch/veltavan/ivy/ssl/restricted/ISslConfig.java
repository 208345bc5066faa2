package ch.veltavan.ivy.ssl.restricted;

import org.apache.commons.lang3.StringUtils;

public interface ISslConfig
{
  /**
   * @return the SSL protocol. Default is 'TLS'.
   */
  default String getProtocol()
  {
    return "TLS";
  }

  default boolean useKey()
  {
    return !StringUtils.isBlank(getKeyAlias());
  }

  /**
   * @return the client key alias, in case that a specific client key should be used
   */
  String getKeyAlias();

  /**
   * @return active settings.
   */
  SslSettings getSettings();
}
