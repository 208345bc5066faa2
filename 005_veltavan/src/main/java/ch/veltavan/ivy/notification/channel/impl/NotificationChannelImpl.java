/*
 * Wraps a channel SPI for one security context. Identity and configurator lookups go to the SPI,
 * and successful deliveries are counted in a counter exposed through JMX. Configuration views are
 * created on demand: config() builds a system-wide view keyed by context and channel id, and
 * configFor builds a per-member view around this channel.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.notification.channel.NotificationChannel;
import ch.veltavan.ivy.notification.channel.NotificationChannelSystemConfig;
import ch.veltavan.ivy.notification.channel.NotificationChannelUserConfig;
import ch.veltavan.ivy.notification.channel.spi.NotificationChannelSpi;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;

import java.net.URI;

@MBean(
        value = "ivy Engine:type=Notification Channel,context=#{securityContext.name},id=#{jmx.id}",
        description = "Provide information about the #{jmx.displayName} notification channel."
)
@SuppressWarnings("java:S1948")
public class NotificationChannelImpl implements NotificationChannel {

  protected final NotificationChannelSpi spi;
  private final ISecurityContext securityContext;
  /**
   * Protected so the push subclass can read it and increase it from its delivery stats.
   */
  @MInclude
  protected EventCounter deliveries = new EventCounter("deliveries",
          "Number of notification deliveries delivered.");

  @MInclude
  @SuppressWarnings("unused")
  private final NotificationChannelJmx jmx;

  public NotificationChannelImpl(ISecurityContext securityContext, NotificationChannelSpi spi) {
    this.jmx = new NotificationChannelJmx(this);
    this.securityContext = securityContext;
    this.spi = spi;
  }

  public ISecurityContext securityContext() {
    return securityContext;
  }

  @Override
  public String id() {
    return spi.id();
  }

  @Override
  public String displayName() {
    return spi.displayName();
  }

  @Override
  public URI displayIcon() {
    return spi.displayIcon();
  }

  @Override
  public Configurator configurator() {
    return spi.configurator();
  }

  @Override
  public long deliveries() {
    return deliveries.getCount();
  }

  /**
   * Returns a new view on every call. The view caches no values and reads the configuration each
   * time, so the SPI's enabledByDefault only decides when no enabled flag is stored.
   */
  @Override
  public NotificationChannelSystemConfig config() {
    return new NotificationChannelSystemConfigImpl(securityContext(), id(), spi.enabledByDefault());
  }

  @Override
  public NotificationChannelUserConfig configFor(ISecurityMember securityMember) {
    return new NotificationChannelUserConfigImpl(securityMember, this);
  }

  public boolean canDeliverTo(ISecurityMember member) {
    return spi.canDeliverTo(member);
  }

  /**
   * Adds one per call; the push subclass instead adds counts taken from delivery stats.
   */
  public void delivered() {
    deliveries.increase();

  }

}
