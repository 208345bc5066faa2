/*
 * Gathers the Jackson modules that the project class loader registers through the service-loader
 * mechanism, minus any JAXB annotation module. The loader comes from the Java configuration in the
 * global injector. When that loader is not a project loader, no lookup happens and an empty list
 * is returned.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class IvyProjectModuleDetector
{
  /**
   * Generates list of Module objects for module classes found in META-INF/services/com.fasterxml.jackson.databind.Module
   */
  static List<Module> detectModules()
  {
    var injector = DiCore.getGlobalInjector();
    ClassLoader projectClassLoader = injector.getInstance(IJavaConfiguration.class).getClassLoader();
    // This immutable empty list is the result whenever the project-loader check fails.
    List<Module> modules = Collections.emptyList();
    if (ClassLoaderService.isProjectLoader(projectClassLoader))
    {
      modules = ObjectMapper.findModules(projectClassLoader);
      modules = removeJaxbAnnotationModule(modules);
    }
    return modules;
  }

  /**
   * Removes the jaxb annotation module from the detected modules.
   */
  private static List<Module> removeJaxbAnnotationModule(List<Module> modules)
  {
    // The instanceof test also drops subclasses of JaxbAnnotationModule; the caller's list is left
    // untouched and a new list is returned.
    modules = modules.stream().filter(module -> !(module instanceof JaxbAnnotationModule)).collect(Collectors.toList());
    return modules;
  }
}
