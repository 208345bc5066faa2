package ch.veltavan.ivy.engine.rest.service.jersey.resource.project;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.restricted.AnnotatedTypes;

import java.util.Set;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

/**
 * Scans the project classes for Jersey JAX-RS classes
 *
 */
public class ProjectJaxRsClassesScanner {

  /**
   * Only static methods are offered, so no instances are ever created.
   */
  private ProjectJaxRsClassesScanner() {
    // hide utility class constructor
  }

  /**
   * Scans the classpath for all classes that have a JAX-RS annotation
   */
  public static Set<Class<?>> getAnnotatedClasses(IJavaConfiguration javaConfiguration) {
    AnnotatedTypes scanner = new AnnotatedTypes(javaConfiguration);
    return scanner.getAnnotatedWith(Set.of(Path.class, Provider.class));
  }

}
