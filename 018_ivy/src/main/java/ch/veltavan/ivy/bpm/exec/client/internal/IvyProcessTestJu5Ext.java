/*
 * JUnit 5 extension behind the process-test annotation. Before all tests of a class it starts the
 * engines through the project deployer and mocks the UI elements of the deployed projects. After
 * each test it removes the mocks that BpmClientResolver registered. It hands the base class
 * resolvers for BpmClient and session parameters, plus a scope context that runs invocations
 * inside Ivy contexts.
 */
package ch.veltavan.ivy.bpm.exec.client.internal;

import ch.veltavan.ivy.bpm.exec.client.internal.resolver.BpmClientResolver;
import ch.veltavan.ivy.server.internal.test.AbstractScopeContext;
import ch.veltavan.ivy.server.internal.test.AbstractTestJu5Ext;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;
import ch.veltavan.ivy.server.internal.test.resolver.SessionResolver;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterResolver;

public final class IvyProcessTestJu5Ext extends AbstractTestJu5Ext implements BeforeAllCallback
{
  private static final List<ParameterResolver> RESOLVERS = Arrays.asList(new BpmClientResolver(), new SessionResolver());

  public IvyProcessTestJu5Ext()
  {
    super(RESOLVERS);
  }

  @Override
  public void beforeAll(ExtensionContext context)
  {
    var projectDeployer = ProjectDeployerJu5Context.get(context);
    // Engines are started first, because the mocking step then looks up the BPM engine of each
    // project's process model version.
    projectDeployer.startEngines();
    ElementMockerJu5Context.get(context).mockUiElementsOf(projectDeployer.getIvyProjects());
  }

  @Override
  public void afterEach(ExtensionContext context) throws Exception
  {
    // Registered mocks are removed before the base class's afterEach runs.
    ElementMockerJu5Context.get(context).removeMocks();
    super.afterEach(context);
  }

  @Override
  protected AbstractScopeContext createTestContext(ProjectDeployerJu5Context projectDeployer)
  {
    return new IvyProcessTestScopeContext(projectDeployer);
  }
  
}
