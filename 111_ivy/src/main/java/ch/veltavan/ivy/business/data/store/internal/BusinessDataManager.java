package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.business.data.store.migration.BusinessDataJsonFormatMigrator;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.businessdata.internal.data.BusinessDataData;
import ch.veltavan.ivy.businessdata.internal.db.DbBusinessDataData;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Startup is ordered behind the system database persistency service, which doStart uses, and
 * behind the search engine manager.
 */
@Singleton
@StartAfter({ISystemDatabasePersistencyService.class, ISearchEngineManager.class})
public class BusinessDataManager extends AbstractManager implements IBusinessDataManager
{
  private static final Logger LOGGER = Logger.getLogger(BusinessDataManager.class);

  @Inject private Provider<BusinessDataPersistence> persistenceProvider;
  @Inject private ISystemDatabasePersistencyService persistencyService;

  @Override
  public String getName()
  {
    return "Business Data Manager";
  }

  /**
   * start the business data persistency service
   */
  @Override
  protected void doStart()
  {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbBusinessDataData.class);
    // Runs after the persistency service has started so the check can query stored data.
    checkJsonFormatVersion();
  }

  @Override
  protected void doStop()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, BusinessDataData.class);
  }

  private void checkJsonFormatVersion()
  {
    List<String> outdatedTypes = persistenceProvider.get().readTypesContainingOldFormat(67_000);
    for (String type : outdatedTypes)
    {
      LOGGER.error("Found business data objects of type '" + type + "' in an outdated format version. \n" +
              "Please convert them manually by using the '" + BusinessDataJsonFormatMigrator.class.getName() +
              "'");
    }
  }

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    // Not started on ULTRALIGHT servers; every other server type starts it.
    return type != IManager.ServerType.ULTRALIGHT;
  }

  @Override
  public List<BusinessDataIndex> getBusinessDataIndices()
  {
    // Builds one index per stored type from that type's context and name.
    return persistenceProvider.get().types().stream()
            .map (type -> BusinessDataIndex
                    .create(type.context(), type.name()))
            .collect(Collectors.toList());
  }

  @Override
  public BusinessDataIndex getBusinessDataIndex(String context, Class<?> type)
  {
    return BusinessDataIndex.create(context, type);
  }

}
