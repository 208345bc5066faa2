/*
 * Forwards synchronization log messages to the package logger of JndiSecuritySystem and ignores
 * statistic and finish events. The publisher's constructor installs one of these in every
 * publisher.
 */
package ch.veltavan.ivy.security.internal.jndi.synch;

import ch.veltavan.ivy.security.internal.jndi.JndiSecuritySystem;
import ch.veltavan.ivy.security.synch.SynchronizationListener;
import ch.veltavan.ivy.security.synch.UpdateEvent;
import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

class SynchronizationLogger implements SynchronizationListener
{
  final static Logger LOGGER = Logger.getPackageLogger(JndiSecuritySystem.class);

  @Override
  public void handleLog(Level level, String message, Throwable exception)
  {
    LOGGER.log(level, message, exception);
  }

  @Override
  public void handleUpdate(UpdateEvent event)
  {
  }

  @Override
  public void handleFinished(UpdateEvent event)
  {
  }

}
