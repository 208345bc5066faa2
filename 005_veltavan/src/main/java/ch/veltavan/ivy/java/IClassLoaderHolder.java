package ch.veltavan.ivy.java;

import ch.veltavan.ivy.application.loader.IProjectClassLoaderHolder;

import java.net.URL;
import java.util.List;

/**
 * Adds repository handling, reinstantiation and deprecation to the project class loader holder.
 */
public interface IClassLoaderHolder extends IProjectClassLoaderHolder {

  List<URL> getRepositories();

  void reinstantiateClassLoader();

  void updateRepositories();

  void deprecateClassLoader();

  /**
   * Releases the class loader for good, e.g. when its project is removed.
   */
  void destroy();

}
