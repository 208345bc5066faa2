package ch.veltavan.ivy.library;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Manager to read, write and delete <code>library.yaml</code> files of ivy libraries.
 *
 */
@ImplementedBy(LibraryConfigurationManager.class)
public interface ILibraryConfigurationManager extends IResourceDataModelProvider<IProjectLibraryConfigurationManager, ILibraryConfiguration> {

  /**
   * Returns all library configurations that are loaded in the Designer. The library configurations might not be the newest
   * if the libraries are modified by a different user in the file system.
   *
   * @return all library configurations currently loaded in the Designer
   */
  List<ILibraryConfiguration> getLibraryConfigurations();

  /**
   * Returns all library configurations with the given {@code id} that are loaded in the Designer.
   *
   * This might return multiple library configurations if multiple versions with the same id exist inside the workspace.
   *
   * The library configurations might not be the newest if the libraries are modified by a different user in the file system.
   *
   * @param id
   * @return all library configurations with the given {@code id} currently loaded in the Designer
   */
  List<ILibraryConfiguration> getLibraryConfigurations(ID id);

  /**
   * Returns all library configurations with the given {@code id} and {@code version} that are loaded in the Designer.
   *
   * The library configuration might not be the newest if the libraries are modified by a different user in the file system.
   *
   * @param id
   * @param version
   * @return the library configuration of the {@code id} and {@code version}; {@code null} if no library configuration could
   *         be found.
   */
  ILibraryConfiguration getLibraryConfiguration(ID id, Version version);

  /**
   * @param project
   * @return the library configuration of the {@code project}
   */
  ILibraryConfiguration getLibraryConfiguration(IProject project);

  @SuppressWarnings("unchecked")
  public static ILibraryConfigurationManager instance() {
    // LibraryDependencyResolver takes only the first entry of getLibraryConfigurations(id), so the
    // list order decides which version counts as the dependency.
    return DiCore.getGlobalInjector().getInstance(ILibraryConfigurationManager.class);
  }
}
