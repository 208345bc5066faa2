package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Replacement for the Jackson-detection of modules: finds the modules
 * provided by the current project class loader.
 */
class IvyProjectModuleDetector
{
  /**
   * Returns the Jackson modules the project loader offers, or an empty list when the configured
   * loader is not a project loader.
   */
  static List<Module> detectModules()
  {
    var projectClassLoader = DiCore.getGlobalInjector().getInstance(IJavaConfiguration.class).getClassLoader();
    if (ClassLoaderService.isProjectLoader(projectClassLoader))
    {
      var modules = ObjectMapper.findModules(projectClassLoader);
      return removeCoreModules(modules);
    }
    return Collections.emptyList();
  }

  // the JAXB annotation module is not taken from the project
  private static List<Module> removeCoreModules(List<Module> modules)
  {
    // Every module that is a JaxbAnnotationModule is dropped, so only project-specific modules
    // reach the latest mapper.
    return modules.stream()
            .filter(Predicate.not(JaxbAnnotationModule.class::isInstance))
            .toList();
  }
}
