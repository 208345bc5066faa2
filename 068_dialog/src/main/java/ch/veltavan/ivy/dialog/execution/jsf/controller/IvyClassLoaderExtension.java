/*
 * Lets MyFaces load classes through the class loader of the current process model version's
 * project. When there is no current version, or the class cannot be found there, forName returns
 * null instead of throwing.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;

import org.apache.myfaces.shared.util.ClassLoaderExtension;

public class IvyClassLoaderExtension extends ClassLoaderExtension
{
  @Override
  public Class<?> forName(String className)
  {
    try
    {
      ClassLoader classLoader = getCurrentProjectClassLoader();
      if (classLoader == null)
      {
        return null;
      }
      return classLoader.loadClass(className);
    }
    catch (ClassNotFoundException ex)
    {
      return null;
    }
  }

  private ClassLoader getCurrentProjectClassLoader()
  {
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      return null;
    }
    return IJavaConfiguration.of(pmv.project()).getClassLoader();
  }
}
