/*
 * Resolves test method parameters to a new BpmClient bound to the deployer's test app and test
 * locale. Each client's mocker is registered in the shared mocking context so that the extension's
 * afterEach removes it.
 */
package ch.veltavan.ivy.bpm.exec.client.internal.resolver;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.bpm.engine.client.BpmClient;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.impl.BpmClientImpl;
import ch.veltavan.ivy.bpm.exec.client.internal.ElementMockerJu5Context;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;

/**
 * Injects a new {@link BpmClient} for each resolved parameter
 */
public class BpmClientResolver implements ParameterResolver
{

  @Override
  public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    // Because the check uses isAssignableFrom, a parameter declared as BpmClient or any supertype
    // of it, such as Object, is matched.
    return parameterContext.getParameter().getType().isAssignableFrom(BpmClient.class);
  }

  @Override
  public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    var context = ProjectDeployerJu5Context.get(extensionContext);
    // The application is looked up again in ApplicationRepository by the test app's id, and
    // orElseThrow throws NoSuchElementException if it is absent.
    var execContext = new ExecContext(ApplicationRepository.instance().findById(context.getTestApp().getId()).orElseThrow(), context.getTestLocale());
    var bpmClient = new BpmClientImpl(execContext);
    
    var mockLifecycle = ElementMockerJu5Context.get(extensionContext);
    // The client's mocker is registered so that its mocks are removed after the current test.
    mockLifecycle.registerMocker(bpmClient.mock());
    return bpmClient;
  }
}
