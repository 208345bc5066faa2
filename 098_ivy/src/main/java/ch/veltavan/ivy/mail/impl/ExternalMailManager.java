/*
 * Singleton manager that ties the injected external mail server to its own lifecycle: starting
 * registers the server's MBean and stopping unregisters it, so its counters are visible over JMX
 * only while the manager runs.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.IExternalMailManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalMailManager extends AbstractManager implements IExternalMailManager {

  @Inject
  private ExternalMailServer externalMailServer;

  @Override
  public String getName() {
    return "External Mail Manager";
  }
  
  @Override
  protected void doStart() {
    externalMailServer.start();
  }

  @Override
  protected void doStop() {
    externalMailServer.stop();
  }
  
}
