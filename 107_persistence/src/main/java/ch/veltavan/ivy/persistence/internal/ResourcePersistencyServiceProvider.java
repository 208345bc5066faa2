/*
 * Tells the dependency injection setup which IResourcePersistencyService class to bind, based on
 * the engine mode.
 */
package ch.veltavan.ivy.persistence.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.eclipse.EclipseResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.server.restricted.EngineMode;

import javax.inject.Singleton;

@Singleton
public class ResourcePersistencyServiceProvider extends AbstractDiBasedSingletonProvider<IResourcePersistencyService>
{

  @Override
  public Class<? extends IResourcePersistencyService> getImplementedBy()
  {
    // Inside the designer the Eclipse-based service is used; otherwise the plain file-system one
    // is.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return EclipseResourcePersistencyService.class;
    }
    return FileSystemResourcePersistencyService.class;
  }

}
