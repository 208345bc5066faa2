package ch.veltavan.ivy.email.internal;

import ch.veltavan.ivy.ssl.restricted.IvySslSocketFactory;

import javax.inject.Inject;

/**
 * SSL socket factory for mail connections, configured by {@link MailSslConfig}.
 */
public class MailSslSocketFactory extends IvySslSocketFactory
{
  /**
   * The injected config is whichever Server or Designer variant MailSslConfig.Provider selects.
   */
  @Inject
  public MailSslSocketFactory(MailSslConfig mailSslConfig)
  {
    super(mailSslConfig);
  }
}
