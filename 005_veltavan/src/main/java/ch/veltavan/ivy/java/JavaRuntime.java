package ch.veltavan.ivy.java;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.internal.JavaRuntimeManagerImpl;
import ch.veltavan.ivy.project.model.ProjectModel;

public interface JavaRuntime {

  /**
   * Acquire access to the class loader holder
   * @return access to the class loader holder
   */
  public IClassLoaderHolder getClassLoaderHolder();

  /**
   * Acquire the class loader itself.
   *
   * @return the class loader
   */
  public ClassLoader getClassLoader();

  /**
   * @return the java index of this runtime
   */
  public JavaIndex javaIndex();

  /**
   * Acquires the java runtime of a project model
   *
   * @return The {@link JavaRuntime} of the project model
   */
  static JavaRuntime of(ProjectModel project) {
    // The cast requires the bound manager to be JavaRuntimeManagerImpl. Any other implementation
    // raises a ClassCastException here.
    return ((JavaRuntimeManagerImpl) JavaRuntimeManager.instance()).getOrCreateJavaRuntime(project);
  }
}
