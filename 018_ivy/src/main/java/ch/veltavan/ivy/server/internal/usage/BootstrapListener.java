/*
 * Remembers the JVM uptime at the moment the server reports it has started and exposes it through
 * the injector-held instance.
 */
package ch.veltavan.ivy.server.internal.usage;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.server.IServerListener;

import jakarta.inject.Singleton;

import java.lang.management.ManagementFactory;

@Singleton
public class BootstrapListener implements IServerListener
{

  public static BootstrapListener instance()
  {
    return DiCore.getGlobalInjector().getInstance(BootstrapListener.class);
  }

  /**
   * Stays -1 until serverStarted runs, then holds the JVM uptime in milliseconds at that moment.
   */
  private long bootTime = -1;

  @Override
  public void serverStarted()
  {
    this.bootTime = ManagementFactory.getRuntimeMXBean().getUptime();
  }

  public long getBootTime()
  {
    return bootTime;
  }

}
