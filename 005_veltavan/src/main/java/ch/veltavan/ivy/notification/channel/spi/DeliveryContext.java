/*
 * Hands a push channel's deliver call its security context and deliveries.
 */
package ch.veltavan.ivy.notification.channel.spi;

import ch.veltavan.ivy.security.ISecurityContext;

import java.util.List;

public interface DeliveryContext
{
  ISecurityContext securityContext();

  List<Delivery> deliveries();
}
