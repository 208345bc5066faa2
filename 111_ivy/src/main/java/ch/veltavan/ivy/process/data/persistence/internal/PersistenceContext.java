package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IIvyEntityManager;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.repo.impl.RepoProvider;

import jakarta.data.repository.DataRepository;

/**
 * The persistence context of a process model version: an entity manager for each of its
 * persistence units, and the repositories of its Jakarta Data repository interfaces.
 */
public class PersistenceContext implements IPersistenceContext
{
  private final IProcessModelVersion pmv;

  /**
   * @param serviceManager the manager whose services the entity managers of this context use
   */
  public PersistenceContext(ProcessDataPersistenceServiceManager serviceManager, IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  @Override
  public IIvyEntityManager get(String persistenceUnit)
  {
    return new IvyEntityManager(persistenceUnit, pmv);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends DataRepository<?, ?>> T repository(Class<T> repositoryInterface)
  {
    return (T) RepoProvider.repo(repositoryInterface);
  }

  @Override
  public String toString()
  {
    return "PersistenceContext of " + pmv;
  }
}
