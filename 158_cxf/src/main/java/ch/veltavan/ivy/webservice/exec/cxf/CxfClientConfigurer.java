/*
 * Forwards CXF bean configuration to configurers held per thread; CxfClientBus installs one
 * instance as the bus Configurer, so callers add a child on a thread before work that configures
 * beans on it.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.configuration.Configurer;
import org.apache.cxf.configuration.NullConfigurer;

/**
 * A {@link Configurer} that dynamically delegates to a thread local list of configurers
 */
public class CxfClientConfigurer extends NullConfigurer implements Configurer
{
  private static final ThreadLocal<List<Configurer>> CONFIGURERS = ThreadLocal.withInitial(ArrayList::new);

  CxfClientConfigurer() {}

  @Override
  public void configureBean(String name, Object beanInstance) {
    // Children run in the order they were added, and a thread that added none configures nothing.
    for (Configurer child : CONFIGURERS.get()) {
      child.configureBean(name, beanInstance);
    }
  }

  public static void add(Configurer child) {
    CONFIGURERS.get().add(child);
  }

  public static void remove(Configurer child) {
    CONFIGURERS.get().remove(child);
  }
}
