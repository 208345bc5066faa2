/*
 * Client-side SSL config that takes its settings from the injected SslClientSettings; subclasses
 * still supply getPropertyValue.
 */
package ch.veltavan.ivy.ssl.restricted;

import javax.inject.Inject;

public abstract class AbstractPropertyBasedClientSslConfig extends AbstractPropertyBasedSslConfig
{

  @Inject
  private SslClientSettings sslClientSettings;

  @Override
  public SslSettings getSettings()
  {
    return sslClientSettings;
  }

}
