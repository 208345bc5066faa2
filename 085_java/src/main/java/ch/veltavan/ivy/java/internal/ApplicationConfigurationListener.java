/*
 * Translates application configuration events into calls on the Java configuration manager.
 * Deletions of applications, process models and process model versions go to the matching manager
 * method. A changed process model version is forwarded and also invalidates class loaders and
 * library dependencies. Any event about library specifications, library version specifications or
 * libraries does the same. All other combinations of object kind and modification kind are
 * ignored.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;

public final class ApplicationConfigurationListener implements IApplicationConfigurationListener
{
  private final JavaConfigurationManager manager;

  public ApplicationConfigurationListener(JavaConfigurationManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    if (event.objectKind() == IApplication.class)
    {
      if (event.kind() == ModificationKind.DELETED)
      {
        manager.applicationDeleted(event.objectKey());
      }
    }
    else if (event.objectKind() == IProcessModel.class)
    {
      if (event.kind() == ModificationKind.DELETED)
      {
        manager.processModelDeleted(event.objectKey());
      }
    }
    else if (event.objectKind() == IProcessModelVersion.class)
    {
      if (event.kind() == ModificationKind.DELETED)
      {
        manager.processModelVersionDeleted(event.objectKey());
      }
      else if (event.kind() == ModificationKind.CHANGED)
      {
        manager.processModelVersionChanged(event.objectKey());
        // For a changed version, its own update runs first and the broad invalidation of class
        // loaders and library dependencies follows.
        manager.invalidateClassLoadersAndLibraryDependencies();
      }
    }
    else if (event.objectKind() == ILibrarySpecification.class ||
        event.objectKind() == ILibraryVersionSpecification.class ||
        event.objectKind() == ILibrary.class)
    {
      // The modification kind is not checked here, so a creation invalidates just as a change or
      // deletion does.
      manager.invalidateClassLoadersAndLibraryDependencies();
    }
  }

}
