/*
 * Holds one process-wide default embedded browser component factory in a static field.
 * setDefaultFactory must run before getDefaultFactory, and a later call replaces the earlier
 * factory.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.exec.HtmlClientConfiguration;

/**
 * Default registry for setting the default embedded browser component factory
 */
public class DefaultEmbeddedBrowserComponentFactoryRegistry
{
  private static HtmlClientConfiguration.IEmbeddedBrowserComponentFactory defaultFactory;
  
  public static HtmlClientConfiguration.IEmbeddedBrowserComponentFactory getDefaultFactory()
  {
    // With assertions disabled, an unset factory is returned as null.
    assert defaultFactory != null : "Default embedded browser component factory must have been set before calling this method";
    return defaultFactory;
    
  }
  
  public static void setDefaultFactory(HtmlClientConfiguration.IEmbeddedBrowserComponentFactory dfltFactory)
  {
    assert dfltFactory != null : "Parameter default factory must not be null";
    defaultFactory = dfltFactory;
  }
}
