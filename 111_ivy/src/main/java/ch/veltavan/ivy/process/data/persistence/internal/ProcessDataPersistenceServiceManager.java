/*
 * Creates one ProcessDataPersistenceService per process model version and hands each the same
 * persistence configuration manager and data source manager injected here. It also answers, from
 * the ivy configuration, whether date values that ivyScript left at their default are stored as
 * NULL.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.enginemanagerbase.AbstractPmvServiceManager;
import ch.veltavan.ivy.process.data.persistence.IDataSourceManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceService;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the process data persistence service of each active process model version.
 */
@Singleton
public class ProcessDataPersistenceServiceManager extends AbstractPmvServiceManager<IProcessDataPersistenceService>
        implements IProcessDataPersistenceServiceManager
{
  /** Setting of the ivy configuration, see the persistence schema; default true. */
  static final String DEFAULT_INITIALIZED_AS_NULL = "Persistence.JPA.defaultInitializedAsNull";

  /**
   * Handed to every created service and returned by getPersistenceConfigManager, so the services
   * and the callers see the same configuration.
   */
  private final IProcessDataPersistenceConfigManager persistenceConfigManager;
  private final IDataSourceManager dataSourceManager;

  @Inject
  public ProcessDataPersistenceServiceManager(IApplicationConfigurationManager applicationConfigurationManager,
          IServiceManager serviceManager,
          ISecurityManager securityManager,
          IProcessDataPersistenceConfigManager persistenceConfigManager,
          IDataSourceManager dataSourceManager)
  {
    super(applicationConfigurationManager, serviceManager, securityManager);
    this.persistenceConfigManager = persistenceConfigManager;
    this.dataSourceManager = dataSourceManager;
  }

  @Override
  protected IProcessDataPersistenceService createService(IProcessModelVersion pmv)
  {
    // Each call builds a new service, whose entity manager factories are only created when first
    // used.
    return new ProcessDataPersistenceService(pmv, persistenceConfigManager, dataSourceManager);
  }

  @Override
  public IProcessDataPersistenceConfigManager getPersistenceConfigManager()
  {
    return persistenceConfigManager;
  }

  @Override
  public boolean persistDefaultInitializedAsNull()
  {
    // A null result counts as true, so only a Boolean false turns the NULL storage off. For
    // example, a null result gives true, true gives true and false gives false.
    Boolean asNull = IConfiguration.instance().getOrDefault(DEFAULT_INITIALIZED_AS_NULL, Boolean.class);
    return asNull == null || asNull;
  }

  @Override
  public String getName()
  {
    return "Process Data Persistence Service Manager";
  }
}
