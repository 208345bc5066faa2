/*
 * Registers properties as SystemPropertyData objects in a persistency service, writing the default
 * value only when no object exists yet under the property name. The service is either passed in
 * directly, or looked up from the injected persistency manager by the system database name the
 * first time a property is registered, and then reused.
 */
package ch.veltavan.ivy.persistence.base.internal;

import ch.veltavan.ivy.PersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.base.ICachePropertyRegistry;
import ch.veltavan.ivy.persistence.db.data.SystemPropertyData;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DummyCachePropertyRegistry implements ICachePropertyRegistry
{
  /**
   * Set only by the injected constructor and used only to resolve fPersistencyService on first
   * use.
   */
  private IPersistencyManager fPersistencyManager;
  private IPersistencyService fPersistencyService;

  @Inject
  public DummyCachePropertyRegistry(IPersistencyManager persistencyManager)
  {
    fPersistencyManager = persistencyManager;
  }

  /**
   * Skips the manager: as long as the given service is non-null, getPersistencyService returns it
   * directly and fPersistencyManager is never read.
   */
  public DummyCachePropertyRegistry(AbstractPersistencyService persistencyService)
  {
    fPersistencyService = persistencyService;
  }

  @Override
  public void registerCacheProperty(final String propertyName, final int defaultValue) throws PersistencyException
  {
    IPersistencyService persistencyService = getPersistencyService();
    // Read and create run in one transaction, so a missing property is created only once.
    persistencyService.executeWithoutResult(transaction -> {
      IClassPersistencyService<SystemPropertyData> cps =
              persistencyService.getClassPersistencyService(SystemPropertyData.class);
      IPersistentObjectHandle<SystemPropertyData> handle = cps.read(transaction, propertyName);
      // An existing property keeps its stored value; only a missing one gets defaultValue.
      if (handle == null)
      {
        // The default is stored as decimal text, e.g. 500 becomes "500".
        cps.create(transaction, new SystemPropertyData(propertyName, Integer.toString(defaultValue), false));
      }
    });
  }

  private IPersistencyService getPersistencyService()
  {
    // Lazy lookup: the first call asks the manager for the system database service, and later
    // calls return the stored one.
    if(fPersistencyService == null)
    {
      fPersistencyService = fPersistencyManager.getPersistencyService(PersistencyService.SYSTEM_DB.name());
    }
    return fPersistencyService;
  }
}
