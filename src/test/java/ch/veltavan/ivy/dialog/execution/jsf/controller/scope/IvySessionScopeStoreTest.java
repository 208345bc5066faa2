/*
 * Calls destroy on the session scope store while no faces context is active. The session proxy
 * answers only getServletContext. The test then checks that destroy leaves no faces context bound
 * to the current thread.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class IvySessionScopeStoreTest {

  @Test
  void destroyWithoutFacesContextLeavesNoneOnThread() {
    // The handler returns null for every call, so any lookup on this servlet context finds
    // nothing.
    var servletContext = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ServletContext.class }, (proxy, method, args) -> null);
    var session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpSession.class },
            (proxy, method, args) -> "getServletContext".equals(method.getName()) ? servletContext : null);

    new IvySessionScopeStore().destroy(session);

    assertNull(FacesContext.getCurrentInstance());
  }
}
