/*
 * Runs notification queries through the shared QueryExecutor base and limits them to one security
 * system. The constructor turns the optional security system id into a fixed query once, and
 * getSecureFilter hands that same query back to the base class on every call.
 */
package ch.veltavan.ivy.notification.query.impl;

import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.notification.query.NotificationQuery;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;

public class NotificationQueryExecutor extends QueryExecutor<NotificationData, Notification>
{
  private final NotificationQuery filter;

  public NotificationQueryExecutor(IClassPersistencyService<NotificationData> classPersistencyService,
          IPersistentClientObjectProvider<NotificationData, ? extends Notification> businessObjectProvider, Long securitySystemId)
  {
    super(classPersistencyService, businessObjectProvider);

    this.filter = toFilter(securitySystemId);
  }

  /**
   * A null id yields no filter at all; otherwise, for id 7, the result is a NotificationQuery
   * matching rows whose securitySystemId equals 7.
   */
  private static NotificationQuery toFilter(Long securitySystemId) {
    if (securitySystemId != null) {
      return NotificationQuery.create().where().securitySystemId().isEqual(securitySystemId);
    }
    return null;
  }

  @Override
  protected Query<Notification> getSecureFilter()
  {
    return (Query<Notification>) this.filter;
  }
}
