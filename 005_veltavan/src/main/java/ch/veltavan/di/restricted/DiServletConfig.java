package ch.veltavan.di.restricted;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;

/**
 * Servlet context listener that hands the global injector to the Guice servlet filter of a web
 * application.
 */
public class DiServletConfig extends GuiceServletContextListener {

  @Override
  protected Injector getInjector() {
    return DiCore.getGuiceInjector();
  }
}
