/*
 * Base for configuration wrappers that share one WebserviceConfig, from which both change reports
 * and the ObjectFactory come.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;

abstract class WebServiceObjectConfiguration
{

  protected WebserviceConfig webServiceConfig;

  protected WebServiceObjectConfiguration(WebserviceConfig webServiceConfig)
  {
    this.webServiceConfig = webServiceConfig;
  }

  /**
   * The hint is passed through unchanged.
   */
  protected void setChanged(Object hint)
  {
    this.webServiceConfig.setChanged(hint);
  }

  protected ObjectFactory getObjectFactory()
  {
    return webServiceConfig.getObjectFactory();
  }

}
