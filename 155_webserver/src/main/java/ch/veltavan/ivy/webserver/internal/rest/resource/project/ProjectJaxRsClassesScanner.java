/*
 * Scans one project's Java configuration for classes annotated with JAX-RS @Path or @Provider,
 * returning resource classes and extensions together in one set.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.project;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.restricted.AnnotatedTypes;

import java.util.Set;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

class ProjectJaxRsClassesScanner
{
  private ProjectJaxRsClassesScanner() {}
  
  static Set<Class<?>> getAnnotatedClasses(IJavaConfiguration javaConfiguration)
  {
    var scanner = new AnnotatedTypes(javaConfiguration);
    return scanner.getAnnotatedWith(Set.of(Path.class, Provider.class));
  }
}
