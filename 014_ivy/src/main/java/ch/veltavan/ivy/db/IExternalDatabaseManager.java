package ch.veltavan.ivy.db;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.db.internal.ExternalDatabaseManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

/**
 * Guice uses ExternalDatabaseManager when no explicit binding exists for this interface.
 */
@ImplementedBy(ExternalDatabaseManager.class)
public interface IExternalDatabaseManager extends IManager
{

  /**
   * Get the external database application context that contains all external databases for a specific application
   * 
   * @param application application instance
   */
  IExternalDatabaseApplicationContext getExternalDatabaseApplicationContext(IApplication application);
  
  /**
   * Resolves the manager from the global injector on every call, for code that cannot have it
   * injected.
   */
  static IExternalDatabaseManager instance()
  {
    return DiCore.getGlobalInjector()
            .getInstance(IExternalDatabaseManager.class);
  }

}
