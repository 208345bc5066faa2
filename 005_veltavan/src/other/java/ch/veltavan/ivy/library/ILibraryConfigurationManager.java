/*
 * Declares the global provider of library configurations, bound by default to
 * LibraryConfigurationManager through Guice's ImplementedBy. instance() asks the global injector
 * for it on each call.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(LibraryConfigurationManager.class)
public interface ILibraryConfigurationManager extends IResourceDataModelProvider<IProjectLibraryConfigurationManager, ILibraryConfiguration>
{
  public static ILibraryConfigurationManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(ILibraryConfigurationManager.class);
  }
}
