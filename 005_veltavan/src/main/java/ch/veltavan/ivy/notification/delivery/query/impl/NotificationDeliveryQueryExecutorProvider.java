package ch.veltavan.ivy.notification.delivery.query.impl;

import ch.veltavan.ivy.notification.query.NotificationDeliveryQuery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.IvyRuntimeException;

/**
 * Provides the executor for delivery queries of the security context that is current when the
 * provider is created. The executor only finds deliveries of notifications of that security
 * context.
 */
public class NotificationDeliveryQueryExecutorProvider {

  private final ISecurityContext securityContext;

  public NotificationDeliveryQueryExecutorProvider() {
    this.securityContext = ISecurityContext.current();
  }

  public NotificationDeliveryQueryExecutor get() {
    if (securityContext == null) {
      throw new IvyRuntimeException("Notification delivery query can only be executed in ivy context.");
    }
    var filter = NotificationDeliveryQuery.create().where().securitySystemId().isEqual((int) securityContext.getId());
    return new NotificationDeliveryQueryExecutor(securityContext, filter);
  }

}
