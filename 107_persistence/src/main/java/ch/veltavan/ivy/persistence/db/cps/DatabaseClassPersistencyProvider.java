package ch.veltavan.ivy.persistence.db.cps;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.util.List;

/**
 * Extension point to provide 'database class persistency service implementations'
 */
public interface DatabaseClassPersistencyProvider
{
  <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> //
  List<Class<T>> services();
  
  /**
   * get all services
   * @return list of all implementations
   */
  public static List<DatabaseClassPersistencyProvider> all()
  {
    // Looks the providers up through the extension point manager on each call, so any registered
    // extension is found without being listed here.
    return IIvyExtensionPointManager.instance().getExtensions(DatabaseClassPersistencyProvider.class);
  }
  
  /**
   * gets invoked by the db persistency service during initialization.
   * allows implementations to get access (instance) to the persistency services implementation
   * 
   * @param ps the persistency service
   */
  default void init(ISystemDatabasePersistencyService ps)
  {
    
  }
}
