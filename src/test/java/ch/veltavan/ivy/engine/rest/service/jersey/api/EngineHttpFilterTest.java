/*
 * Installs a URI resolver stub and pushes an application with a context path. It lets the engine
 * filter add its server to an OpenAPI model and checks the URL: the port becomes a port variable,
 * while host, context path and the api suffix stay. The DI core is reset and the application
 * popped in finally, so later tests do not see them.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.request.EngineUriResolver;

import io.swagger.v3.oas.models.OpenAPI;

import java.lang.reflect.Proxy;
import java.net.URI;

import org.junit.jupiter.api.Test;

class EngineHttpFilterTest
{
  @Test
  void onlyThePortBecomesTheServerVariable()
  {
    // Reset first so bindings from earlier tests do not linger.
    DiCore.reset();
    DiCore.installModules(binder -> binder.bind(EngineUriResolver.class)
            .toInstance(proxy(EngineUriResolver.class, "external", URI.create("http://localhost:8080"))));
    // The context path also holds the digits 8080, so the check proves that only the port part is
    // replaced.
    ApplicationContext.push(proxy(IApplication.class, "getContextPath", "/app8080"));
    try
    {
      var openApi = new OpenAPI();
      EngineHttpFilter.addEngineServer(openApi);
      assertEquals("http://localhost:{port}/app8080/api", openApi.getServers().get(0).getUrl());
    }
    finally
    {
      ApplicationContext.pop();
      DiCore.reset();
    }
  }

  /**
   * Returns result for the one named method and null for every other method.
   */
  private static <T> T proxy(Class<T> type, String methodName, Object result)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (p, method, args) -> method.getName().equals(methodName) ? result : null));
  }
}
