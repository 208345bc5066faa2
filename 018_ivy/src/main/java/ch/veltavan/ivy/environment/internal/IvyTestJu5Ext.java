/*
 * JUnit 5 extension that passes an empty list to its base class and, for each deployer context the
 * base supplies, creates the scope context that tests run in.
 */
package ch.veltavan.ivy.environment.internal;

import ch.veltavan.ivy.server.internal.test.AbstractScopeContext;
import ch.veltavan.ivy.server.internal.test.AbstractTestJu5Ext;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

import java.util.List;

public final class IvyTestJu5Ext extends AbstractTestJu5Ext {

  public IvyTestJu5Ext() {
    super(List.of());
  }

  @Override
  protected AbstractScopeContext createTestContext(ProjectDeployerJu5Context context) {
    return new IvyTestScopeContext(context);
  }
}
