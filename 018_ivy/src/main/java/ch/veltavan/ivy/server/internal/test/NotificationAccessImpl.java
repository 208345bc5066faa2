/*
 * Counts the notifications visible in the security context of the current Ivy workflow, through a
 * query of the notification repository.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.environment.NotificationAccess;
import ch.veltavan.ivy.notification.impl.NotificationRepository;

public class NotificationAccessImpl implements NotificationAccess {

  @Override
  public long count() {
    var nofiticationQuery = NotificationRepository.of(Ivy.wf().getSecurityContext()).query();
    return nofiticationQuery.executor().count();
  }
  
}
