package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.ivy.enginemanagerbase.IProcessModelVersionService;

import jakarta.persistence.EntityManager;

import java.util.Map;

/**
 * A service that provides access to process data persistence of a process
 * model version (PMV).
 */
public interface IProcessDataPersistenceService extends IProcessModelVersionService
{
  /**
   * Gets an entity manager for the underlying persitence unit from the database configuration of this PMV.
   *
   * @param persistenceUnitName unit from the database configuration
   * @param properties properties for the entity manager
   * @return the entity manager
   * @throws Exception error occurred
   */
  EntityManager getEntityManager(String persistenceUnitName, Map<?, ?> properties) throws Exception;

  /**
   * Gets an entity manager for the underlying persitence unit from the database configuration of this PMV.
   *
   * @param persistenceUnitName unit from the database configuration
   * @return the entity manager
   * @throws Exception error occurred
   */
  EntityManager getEntityManager(String persistenceUnitName) throws Exception;

}
