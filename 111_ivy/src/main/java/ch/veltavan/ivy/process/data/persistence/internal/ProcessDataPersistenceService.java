/*
 * Gives entity managers for the persistence units of one process model version. The first request
 * for a unit name looks up the unit's configuration through PersistenceUnitProvider and turns it
 * into a PersistenceUnitInfo with the data source manager. It then builds the factory, which the
 * factories map keeps for later requests. doStop closes and forgets every factory, so a request
 * after a stop builds them anew.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.AbstractProcessModelVersionService;
import ch.veltavan.ivy.process.data.persistence.IDataSourceManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceService;
import ch.veltavan.ivy.process.data.persistence.PersistenceUnitException;
import ch.veltavan.ivy.process.data.persistence.ProcessDataPersistenceUtil;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.spi.PersistenceUnitInfo;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The persistence of one process model version: one entity manager factory per persistence unit,
 * created on first use from the unit's configuration (in the project or a project it requires) and
 * closed when the service stops.
 */
class ProcessDataPersistenceService extends AbstractProcessModelVersionService implements IProcessDataPersistenceService
{
  private final IProcessDataPersistenceConfigManager configManager;
  private final IDataSourceManager dataSourceManager;
  /**
   * Keyed by persistence unit name. It is a concurrent map, so threads that ask for the same unit
   * share one factory.
   */
  private final Map<String, EntityManagerFactory> factories = new ConcurrentHashMap<>();

  ProcessDataPersistenceService(IProcessModelVersion pmv, IProcessDataPersistenceConfigManager configManager,
          IDataSourceManager dataSourceManager)
  {
    super(pmv);
    this.configManager = configManager;
    this.dataSourceManager = dataSourceManager;
  }

  @Override
  public EntityManager getEntityManager(String persistenceUnitName) throws Exception
  {
    return getEntityManager(persistenceUnitName, Collections.emptyMap());
  }

  @Override
  public EntityManager getEntityManager(String persistenceUnitName, Map<?, ?> properties) throws Exception
  {
    // computeIfAbsent builds at most one factory per name, even under concurrent calls. If
    // building throws, for example a PersistenceUnitException for an unknown unit, nothing is
    // stored and the next call tries again. The properties apply only to this entity manager,
    // never to the cached factory.
    EntityManagerFactory factory = factories.computeIfAbsent(persistenceUnitName, this::createEntityManagerFactory);
    return factory.createEntityManager(properties);
  }

  private EntityManagerFactory createEntityManagerFactory(String persistenceUnitName)
  {
    // When the current project and a required project both have a unit of this name, the current
    // project's unit is used.
    Persistence.PersistenceUnit unitConfig = new PersistenceUnitProvider(getProcessModelVersion(), configManager)
            .persistenceUnit(persistenceUnitName)
            .orElseThrow(() -> new PersistenceUnitException("Persistence unit '" + persistenceUnitName + "' does not exist.")
                    .forUnitName(persistenceUnitName));
    PersistenceUnitInfo unitInfo = ProcessDataPersistenceUtil.getPersistenceUnitInfo(unitConfig,
            getProcessModelVersion(), dataSourceManager);
    return ProcessDataPersistenceUtil.createEntityManagerFactory(unitInfo);
  }

  @Override
  public void doStart() throws Exception
  {
    // factories are created on first use
  }

  @Override
  public void doStop() throws Exception
  {
    for (EntityManagerFactory factory : factories.values())
    {
      // Skipping closed factories avoids closing one twice; by the Jakarta Persistence contract,
      // close throws IllegalStateException on a factory that is already closed.
      if (factory.isOpen())
      {
        factory.close();
      }
    }
    factories.clear();
  }

  @Override
  public String getId()
  {
    return "ProcessDataPersistenceService " + getProcessModelVersion();
  }

  @Override
  public String getDescription()
  {
    return "Process Data Persistence Service";
  }
}
