/*
 * Gives an SSL setup's protocol, settings and key alias, and uses a key only when the alias is
 * non-blank.
 */
package ch.veltavan.ivy.ssl.restricted;

import org.apache.commons.lang3.StringUtils;

public interface ISslConfig
{

  default String getProtocol()
  {
    return "TLS";
  }

  SslSettings getSettings();

  default boolean useKey()
  {
    return !StringUtils.isBlank(getKeyAlias());
  }

  String getKeyAlias();

}
