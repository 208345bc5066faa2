/*
 * Runs delivery queries against the delivery table. It applies the filter passed in at
 * construction and turns each resulting record handle into a NotificationDelivery bound to the
 * given security context. The base class receives the table service and this provider, and
 * getSecureFilter supplies the filter.
 */
package ch.veltavan.ivy.notification.delivery.query.impl;

import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.notification.internal.data.NotificationDeliveryData;
import ch.veltavan.ivy.notification.query.NotificationDeliveryQuery;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.security.ISecurityContext;

public class NotificationDeliveryQueryExecutor extends QueryExecutor<NotificationDeliveryData, NotificationDelivery> {

  private final NotificationDeliveryQuery filter;

  /**
   * Builds each wrapper with the known context, so no transaction is needed to derive the context
   * from the notification.
   */
  private static class BusinessObjectProvider implements IPersistentClientObjectProvider<NotificationDeliveryData, NotificationDelivery> {
    private final ISecurityContext securityContext;

    public BusinessObjectProvider(ISecurityContext securityContext) {
      this.securityContext = securityContext;
    }

    @Override
    public NotificationDelivery getClientObject(IPersistentObjectHandle<NotificationDeliveryData> handle) {
      return NotificationDelivery.factory(ISystemDatabasePersistencyService.instance(), securityContext).getClientObject(handle);
    }
  }

  public NotificationDeliveryQueryExecutor(ISecurityContext securityContext, NotificationDeliveryQuery filter) {
    super(ISystemDatabasePersistencyService.instance().getClassPersistencyService(NotificationDeliveryData.class),
            new BusinessObjectProvider(securityContext));
    this.filter = filter;
  }

  @Override
  protected Query<NotificationDelivery> getSecureFilter() {
    // The filter is used as it is; the repository passes one already restricted to a single
    // notification id.
    return (Query<NotificationDelivery>) filter;
  }

}
