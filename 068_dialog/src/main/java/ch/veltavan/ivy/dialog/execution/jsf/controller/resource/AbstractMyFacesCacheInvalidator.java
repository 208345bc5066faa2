/*
 * Listens for application configuration events and calls the subclass's clearCache when an event
 * could make cached MyFaces data stale. register must be called to attach the instance to the
 * globally injected configuration manager; after that, each event goes through four checks.
 * Configuration and library events trigger a clear for any modification kind. Process model and
 * process model version events trigger one only when the kind is CHANGED.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

public abstract class AbstractMyFacesCacheInvalidator implements IApplicationConfigurationListener
{

  public void register()
  {
    IApplicationConfigurationManager manager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
    manager.addApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // The checks are OR-ed and short-circuit, so an event that matches several of them still
    // clears the cache only once.
    if (isConfigurationChange(event) ||
            hasProcessModelBeenChanged(event) ||
            hasProcessModelVersionBeenChanged(event) ||
            hasLibraryDependencyBeenChanged(event))
    {
      clearCache();
    }
  }

  /**
   * Subclasses decide what is cleared; this is invoked once for each matching event.
   */
  protected abstract void clearCache();

  private static boolean isConfigurationChange(ApplicationConfigurationEvent event)
  {
    if (event.objectKind() == IConfiguration.class)
    {
      return true;
    }
    return false;
  }

  private boolean hasProcessModelBeenChanged(ApplicationConfigurationEvent event)
  {
    if ((event.kind() == ModificationKind.CHANGED) && (event.objectKind() == IProcessModel.class))
    {
      return true;
    }
    return false;
  }

  private boolean hasProcessModelVersionBeenChanged(ApplicationConfigurationEvent event)
  {
    if ((event.kind() == ModificationKind.CHANGED) && (event.objectKind() == IProcessModelVersion.class))
    {
      return true;
    }
    return false;
  }

  private boolean hasLibraryDependencyBeenChanged(ApplicationConfigurationEvent event)
  {
    if ((event.objectKind() == ILibrary.class)
            || (event.objectKind() == ILibrarySpecification.class)
            || (event.objectKind() == ILibraryVersionSpecification.class))
    {
      return true;
    }
    return false;
  }

}
