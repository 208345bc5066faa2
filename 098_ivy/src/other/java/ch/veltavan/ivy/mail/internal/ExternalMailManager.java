/*
 * Ties the external mail server to the manager lifecycle, so its JMX bean is registered when the
 * manager starts and unregistered when it stops.
 */
package ch.veltavan.ivy.mail.internal;

import ch.veltavan.ivy.mail.IExternalMailManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ExternalMailManager extends AbstractManager implements IExternalMailManager
{
  @Inject
  private ExternalMailServer externalMailServer;

  @Override
  public String getName()
  {
    return "External Mail Manager";
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    // The injected server must already be present, because start only registers the bean.
    externalMailServer.start();
  }

  @Override
  protected void doStop(SubMonitor progress) throws Exception
  {
    externalMailServer.stop();
  }
}
