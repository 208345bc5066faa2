/*
 * Keeps one listener registered on ProcessUISettings. On every preference change, it re-reads the
 * SSL client settings from the global injector and applies the insecure-SSL flag through SSLUtil.
 * Registration happens in the private constructor, so it takes effect when class initialisation
 * creates the singleton field.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.ssl.client.restricted.SslClientSettings;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.SSLUtil;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Listener on designer preferences
 */
public class DesignerPreferencePropertyChangeListener implements IPropertyChangeListener
{
  private static final Logger LOGGER = Logger.getClassLogger(DesignerPreferencePropertyChangeListener.class);
  private static DesignerPreferencePropertyChangeListener singleton = new DesignerPreferencePropertyChangeListener();
  
  private DesignerPreferencePropertyChangeListener()
  {
    ProcessUISettings.SINGLETON.addPropertyChangeListener(null, this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    try
    {
      // Every property change triggers this, not only SSL-related ones. Failures are logged, so no
      // exception leaves the listener.
      SslClientSettings sslSettings = DiCore.getGlobalInjector().getInstance(SslClientSettings.class);
      SSLUtil.enableInsecureSSL(sslSettings.isInsecureSSLEnabled());
    }
    catch(Exception e)
    {
      LOGGER.error(e);
    }
  }

  public static DesignerPreferencePropertyChangeListener getInstance()
  {
    return singleton;
  }
}
