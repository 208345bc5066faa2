package ch.veltavan.ivy.java;

import ch.veltavan.ivy.application.classloader.IProjectClassLoaderHolder;

import java.net.URI;
import java.util.List;

/**
 * Adds repository handling, reinstantiation and deprecation to the project class loader holder.
 */
public interface IClassLoaderHolder extends IProjectClassLoaderHolder {

  List<URI> getRepositories();

  void reinstantiateClassLoader();

  void updateRepositories();

  void deprecateClassLoader();

}
