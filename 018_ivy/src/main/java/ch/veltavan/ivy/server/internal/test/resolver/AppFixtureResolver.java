/*
 * JUnit 5 parameter resolver that hands test parameters the AppFixture held in the
 * AppFixtureJu5Context of the current extension context.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.environment.AppFixture;
import ch.veltavan.ivy.server.internal.test.AppFixtureJu5Context;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;

public class AppFixtureResolver implements ParameterResolver
{

  @Override
  public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    // Also matches parameters declared as a supertype of AppFixture, such as Object, and all of
    // them receive the same fixture.
    return parameterContext.getParameter().getType().isAssignableFrom(AppFixture.class);
  }

  @Override
  public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    return AppFixtureJu5Context.get(extensionContext).getFixture();
  }
}
