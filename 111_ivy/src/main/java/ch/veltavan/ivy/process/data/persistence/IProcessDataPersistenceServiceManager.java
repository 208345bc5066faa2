package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.IPmvServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.internal.ProcessDataPersistenceServiceManager;

import com.google.inject.ImplementedBy;

/**
 * Manager for process data persistence services of process model versions (PMVs).
 */
@ImplementedBy(ProcessDataPersistenceServiceManager.class)
public interface IProcessDataPersistenceServiceManager extends IPmvServiceManager<IProcessDataPersistenceService>
{
  /**
   * Returns the persistence service of the given PMV; IvyEntityManager calls it under Sudo to
   * create its entity managers.
   */
  @Override
  public IProcessDataPersistenceService getService(IProcessModelVersion pmv);

  /**
   * Gets the persistence config manager to read and write the persistence.xml of PMV
   *
   * @return persistence config manager
   */
  public IProcessDataPersistenceConfigManager getPersistenceConfigManager();

  /**
   * Determines if default initialized values are persisted as null.
   *
   * @return {@code true} if default initialized values are persisted as null
   */
  public boolean persistDefaultInitializedAsNull();

  /**
   * Resolves the manager through the global injector; without another binding, the class named in
   * ImplementedBy is used.
   */
  public static IProcessDataPersistenceServiceManager instance() {
    return DiCore.getGlobalInjector().getInstance(IProcessDataPersistenceServiceManager.class);
  }
}
