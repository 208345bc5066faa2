/*
 * Finds the Jackson modules offered by the configured class loader for the 6.3 mapper. It returns
 * an empty list unless that loader is a project loader.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

/**
 * Replacement for the Jackson-detection of modules: finds the modules
 * provided by the current project class loader.
 */
public class IvyProjectModuleDetector630
{
  public static List<Module> detectModules()
  {
    var projectClassLoader = DiCore.getGlobalInjector().getInstance(IJavaConfiguration.class).getClassLoader();
    if (ClassLoaderService.isProjectLoader(projectClassLoader))
    {
      // Unlike the latest detector, this keeps every module found, including the JAXB one.
      return ObjectMapper.findModules(projectClassLoader);
    }
    return Collections.emptyList();
  }

}
