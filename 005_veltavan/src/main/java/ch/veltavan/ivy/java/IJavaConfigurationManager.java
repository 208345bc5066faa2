package ch.veltavan.ivy.java;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.internal.JavaConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;

import com.google.inject.ImplementedBy;

import org.eclipse.core.resources.IProject;

/**
 * Manages the {@link IJavaConfiguration}s of the projects (one per process model version) and the
 * class loaders of the applications' web apps.
 */
@ImplementedBy(JavaConfigurationManager.class)
public interface IJavaConfigurationManager extends IManager {
  /**
   * @param project a project
   * @return the java configuration of the project, created on first access
   */
  public IJavaConfiguration getJavaConfiguration(Project project);

  /**
   * @param project an eclipse project
   * @return the java configuration of the project, created on first access
   */
  public IJavaConfiguration getJavaConfiguration(IProject project);

  /**
   * @param processModelVersion a process model version
   * @return the java configuration of the process model version, created on first access
   */
  public IJavaConfiguration getJavaConfiguration(IProcessModelVersion processModelVersion);

  /**
   * Makes the classes of an OSGi bundle visible to the project class loaders.
   *
   * @param bundleId symbolic name of the bundle
   */
  public void addBundleClassLoader(String bundleId);

  /**
   * @param application an application
   * @return the holder of the web app class loader of the application (the parent of its project
   *         class loaders)
   */
  public IIvyScriptChangeableClassLoaderHolder getWebAppClassLoaderHolder(IApplication application);

  /**
   * @return the java configuration manager
   */
  public static IJavaConfigurationManager instance() {
    return DiCore.getGlobalInjector().getInstance(IJavaConfigurationManager.class);
  }
}
