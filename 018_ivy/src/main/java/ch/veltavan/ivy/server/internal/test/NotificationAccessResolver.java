/*
 * Supplies a new NotificationAccessImpl for test parameters whose type is NotificationAccess,
 * using the lookup inherited from AbstractResolver.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.environment.NotificationAccess;
import ch.veltavan.ivy.server.internal.test.resolver.AbstractResolver;

public class NotificationAccessResolver extends AbstractResolver {

  public NotificationAccessResolver() {
    super(NotificationAccess.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context context, String name) {
    return new NotificationAccessImpl();
  }
}
