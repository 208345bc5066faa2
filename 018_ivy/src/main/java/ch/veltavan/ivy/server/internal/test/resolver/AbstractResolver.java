/*
 * Base for JUnit 5 parameter resolvers that each inject one object of the test deployment by type;
 * subclasses fix the type and implement the two-argument resolveParameter.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

import javax.inject.Named;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;

public abstract class AbstractResolver implements ParameterResolver
{
  private final Class<?> type;

  protected AbstractResolver(Class<?> type)
  {
    this.type = type;
  }

  @Override
  public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    // True when the parameter's declared type is the fixed type or a supertype of it, so a
    // parameter typed Object also matches.
    return parameterContext.getParameter().getType().isAssignableFrom(type);
  }

  protected abstract Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier);

  @Override
  public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
  {
    var ctx = ProjectDeployerJu5Context.get(extensionContext);
    // The jakarta @Named wins over the javax @Named; with neither annotation the qualifier is
    // null.
    var name = parameterContext.findAnnotation(jakarta.inject.Named.class).map(jakarta.inject.Named::value)
            .or(() -> parameterContext.findAnnotation(Named.class).map(Named::value)).orElse(null);
    return resolveParameter(ctx, name);
  }
}
