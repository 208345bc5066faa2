package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.v630;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

/**
 * Finds the Jackson modules that the project class loader registers as services, using the loader
 * from the global injector's Java configuration. Unlike the newer detector, it keeps every module
 * found, including a JAXB annotation module.
 */
public class IvyProjectModuleDetector630
{
  /**
   * Generates list of Module objects for module classes found in META-INF/services/com.fasterxml.jackson.databind.Module
   */
  public static List<Module> detectModules()
  {
    var injector = DiCore.getGlobalInjector();
    ClassLoader projectClassLoader = injector.getInstance(IJavaConfiguration.class).getClassLoader();
    if (ClassLoaderService.isProjectLoader(projectClassLoader))
    {
      // The list from findModules is returned as is, with no filtering.
      return ObjectMapper.findModules(projectClassLoader);
    }
    // Any loader that is not a project loader yields an immutable empty list.
    return Collections.emptyList();
  }
}
