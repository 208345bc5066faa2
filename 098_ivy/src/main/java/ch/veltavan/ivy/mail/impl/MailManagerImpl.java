/*
 * Singleton manager named "Mail Manager" that starts the injected MailServer in doStart and stops
 * it in doStop, so mail sending follows the manager's lifecycle.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.manager.restricted.AbstractManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class MailManagerImpl extends AbstractManager implements MailManager
{

  @Inject
  private MailServer mailServer;

  @Override
  public String getName()
  {
    return "Mail Manager";
  }

  @Override
  protected void doStart()
  {
    mailServer.start();
  }

  @Override
  protected void doStop()
  {
    mailServer.stop();
  }
}
