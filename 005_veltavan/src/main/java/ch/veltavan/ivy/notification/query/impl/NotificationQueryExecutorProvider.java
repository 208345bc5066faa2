/*
 * Resolves a notification query executor through the repository tied to the security context
 * captured when the provider was constructed.
 */
package ch.veltavan.ivy.notification.query.impl;

import ch.veltavan.ivy.notification.impl.NotificationRepository;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.IvyRuntimeException;

public class NotificationQueryExecutorProvider {

  private final ISecurityContext securityContext;

  public NotificationQueryExecutorProvider() {
    // The context is read once here, so get() uses it even if called later on a thread with a
    // different current context.
    this.securityContext = ISecurityContext.current();
  }

  public NotificationQueryExecutor get() {
    if(securityContext == null) {
      throw new IvyRuntimeException("Notification query can only be executed in ivy context.");
    }

    return NotificationRepository.of(securityContext).queryExecutor();
  }

}
