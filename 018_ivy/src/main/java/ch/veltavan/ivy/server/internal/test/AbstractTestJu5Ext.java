/*
 * Base JUnit 5 extension for Ivy tests that prepares per-test state, resolves Ivy parameters and
 * runs every intercepted invocation inside a scope context. Before each test it pushes an app
 * fixture and a validation frame for the deployed test application and injects the test instance;
 * after each test it rolls the fixture back, destroys resolved sessions and pops validation.
 * Parameter resolution is delegated to a shared list of resolvers. Constructors, lifecycle
 * methods, tests and template tests all pass through callInContext, which builds a fresh scope
 * from the deployer context supplied by the concrete subclass.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.server.internal.test.resolver.AppFixtureResolver;
import ch.veltavan.ivy.server.internal.test.resolver.ApplicationResolver;
import ch.veltavan.ivy.server.internal.test.resolver.ProcessModelVersionResolver;
import ch.veltavan.ivy.server.internal.test.resolver.RoleResolver;
import ch.veltavan.ivy.server.internal.test.resolver.UserResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Base extension for Ivy JUnit 5 Tests. <br>
 *
 * <p>Pushes an {@link AppFixtureImpl} for each test, resolves ivy parameters of test methods
 * and runs all test class invocations inside the scope context created by {@link #createTestContext(ProjectDeployerJu5Context)}.
 */
public abstract class AbstractTestJu5Ext implements BeforeEachCallback,
        AfterEachCallback, ParameterResolver, InvocationInterceptor {

  /**
   * Shared resolver instances used by every extension; they are placed before any subclass
   * resolvers.
   */
  private static final List<ParameterResolver> DEFAULT_RESOLVERS = List.of(
          new ApplicationResolver(),
          new ProcessModelVersionResolver(),
          new UserResolver(),
          new RoleResolver(),
          new AppFixtureResolver(),
          new NotificationAccessResolver()
          );

  /**
   * A per-extension copy so additional resolvers do not change the shared defaults.
   */
  private final List<ParameterResolver> resolvers = new ArrayList<>(DEFAULT_RESOLVERS);

  protected AbstractTestJu5Ext(List<ParameterResolver> additionalResolvers) {
    resolvers.addAll(additionalResolvers);
  }

  @Override
  public void beforeEach(ExtensionContext context) throws Exception {
    // Needs the deployer context to have a test application.
    IApplication app = ProjectDeployerJu5Context.get(context).getTestApp();
    // The fixture must exist before the test runs so resolvers and tests can reach it through
    // getFixture.
    AppFixtureJu5Context.get(context).createAndPushFixture(app);
    ValidationContext.get(context).push();
    // Member injection runs last, after fixture and validation are in place;
    // getRequiredTestInstance throws when no test instance exists.
    DiCore.getGlobalInjector().injectMembers(context.getRequiredTestInstance());
  }

  @Override
  public void afterEach(ExtensionContext context) throws Exception {
    // Rollback undoes the changes the test made through its fixture.
    AppFixtureJu5Context.get(context).popAndRollbackFixture();
    ProjectDeployerJu5Context.get(context).destroyResolvedSessions();
    ValidationContext.get(context).pop();
  }

  @Override
  public boolean supportsParameter(ParameterContext params, ExtensionContext ext) {
    // A parameter is supported when at least one resolver supports it.
    return resolvers.stream().anyMatch(resolver -> resolver.supportsParameter(params, ext));
  }

  // find a suitable resolver and let it resolve the parameter
  @Override
  public Object resolveParameter(ParameterContext param, ExtensionContext ext) {
    // Resolves through a resolver that supports the parameter; when none does,
    // IllegalArgumentException names the parameter.
    return resolvers.stream()
            .filter(resolver -> resolver.supportsParameter(param, ext))
            .map(resolver -> resolver.resolveParameter(param, ext))
            .findAny()
            .orElseThrow(() -> new IllegalArgumentException("No parameter resolver found for parameter " + param));
  }

  @Override
  public void interceptBeforeAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    // Class-level methods also run inside the scope.
    callInContext(invocation, extensionContext);
  }

  @Override
  public void interceptAfterAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    callInContext(invocation, extensionContext);
  }

  @Override
  public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    callInContext(invocation, extensionContext);
  }

  @Override
  public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    callInContext(invocation, extensionContext);
  }

  @Override
  public <T> T interceptTestClassConstructor(Invocation<T> invocation, ReflectiveInvocationContext<Constructor<T>> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    // The test instance is created inside the scope too, so constructors see the same context as
    // the tests.
    return callInContext(invocation, extensionContext);
  }

  @Override
  public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    // Each test method enters its own freshly created scope.
    callInContext(invocation, extensionContext);
  }

  @Override
  public void interceptTestTemplateMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
          ExtensionContext extensionContext) throws Throwable {
    callInContext(invocation, extensionContext);
  }

  private <T> T callInContext(Invocation<T> invocation, ExtensionContext extensionContext) throws Exception {
    // Looks up the deployer context kept in the JUnit store for this extension context.
    var context = ProjectDeployerJu5Context.get(extensionContext);
    return createTestContext(context).callInScopeContext(invocation); // last moment to enter the context!
  }

  /**
   * Builds the scope each intercepted invocation runs in; it is called once per invocation.
   */
  protected abstract AbstractScopeContext createTestContext(ProjectDeployerJu5Context context);
}
