package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.IProjectSpecificClass;

import jakarta.data.repository.DataRepository;

/**
 * Entry point to get access to a persistence unit EntityManager
 * of the current process model version.
 * <p>
 * A persistence/EntityManager context remembers and manages all entities, that where
 * loaded or persisted using this persistence context as well as previous used ones.
 * It therefore loads managed entity instances only once and always returns the same
 * up-to-date object instance for the given id.
 * <p>
 * Thus only use these context for a short time.
 * Typically you want to have a short lived, R/W transaction to persist or retrieve an entity.
 * In read-only use case, they are also useful to maintain a short lived caching of entities.
 * <p>
 * If you intend to use instances of entities before and after the context was persisted, you should 
 * clear the entity manager, detaching all entity objects, if you intend to reuse the same persistence context.
 */
@PublicAPI
public interface IPersistenceContext extends IProjectSpecificClass
{
  /**
   * Gets the specified persistent unit
   * @param persistenceUnit the name of the persistenceUnit
   * @return an existing persistence unit
   */
  @PublicAPI
  public IIvyEntityManager get(String persistenceUnit);
  
  /**
   * <p>Creates a new instance of a repository using this persistence context.
   * 
   * <p>It is created from an interface extending a suitable selection
   * from the available repository superinterfaces.
   */
  @PublicAPI
  <T extends DataRepository<?,?>> T repository(Class<T> repositoryInterface);
  
  /**
   * Gets the persistence context of the current process model version.
   * 
   * @return the persistence unit context of the current process model version or null
   * @see IProcessModelVersion#current() 
   */
  @PublicAPI
  public static IPersistenceContext current()
  {
    // Without a current process model version there is no persistence context, so null is returned
    // instead of an exception.
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      return null;
    }
    // This can still be null when PersistenceContextFactoryHook.DISABLED is set.
    return PersistenceContextFactory.of(pmv);
  }
}
