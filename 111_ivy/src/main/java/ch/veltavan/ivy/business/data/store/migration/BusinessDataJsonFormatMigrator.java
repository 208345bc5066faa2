package ch.veltavan.ivy.business.data.store.migration;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataTypeLoader;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.JacksonSerializer;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.MapperFactory;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Utility for migrating business data JSON represenations to new format. Use this only in
 * cases when you need to migrate JSON format manually, e.g., due to a serialization strategy change.
 *
 * It's possible that not all business data can be migrated if your JSON data does not map
 * to your current business data object model.
 *
 * The process looks like the following:
 *
 * <li>1) Import this class into a Process Plugin</li>
 * <li>2) Configure and start the Migration in a Server Startup Event.</li>
 *
 */
@PublicAPI
public class BusinessDataJsonFormatMigrator<T>
{
  /**
   * Page size for each readWithFormat call.
   */
  static final int READ_LIMIT = 100;
  static final Logger DEFAULT_LOGGER = Logger.getLogger(BusinessDataJsonFormatMigrator.class);

  private final BusinessDataPersistence database;
  private final IBusinessDataManager manager;
  private final Class<T> type;
  private final String context;
  private final JacksonSerializer<T> serializer;
  private final JacksonSerializer<T> deserializer;
  private BusinessDataTypeLoader typeLoader;
  private final Logger logger;

  /**
   * Migrate JSON for a given Business Data class.
   * @param type
   * @param isDryRun
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public static void migrate(Class<?> type, boolean isDryRun)
  {
    var migrator = new BusinessDataJsonFormatMigrator<>(type);
    migrator.setDryRun(isDryRun);
    migrator.migrate();
  }

  /**
   * Creates a new JSON migrator for the given Business Data class.
   * @param type
   */
  public BusinessDataJsonFormatMigrator(Class<T> type)
  {
    this.type = type;
    // The security context is captured at construction and used later to find the index to
    // rebuild.
    context = ISecurityContext.current().getName();
    database = BusinessDataPersistence.instance();
    manager = IBusinessDataManager.instance();
    typeLoader = DiCore.getGlobalInjector().getInstance(BusinessDataTypeLoader.class);
    logger = initLogger();

    var contextClassLoader = typeLoader.getContextClassLoader(type);
    serializer = new JacksonSerializer<>(type);
    serializer.withContextClassLoader(contextClassLoader);
    // A separate instance is needed because withVersion switches this one to each old format. The
    // serializer keeps writing the current format.
    deserializer = new JacksonSerializer<>(type);
    deserializer.withContextClassLoader(typeLoader.getContextClassLoader(type));
  }

  private static Logger initLogger()
  {
    var pmv = IProcessModelVersion.current();
    // With no current process model version, logging falls back to this class's logger.
    if (pmv == null)
    {
      return DEFAULT_LOGGER;
    }
    return pmv.getRuntimeLog(RuntimeLogCategory.BUSINESS_DATA);
  }

  private boolean dryRun = false;

  public void setDryRun(boolean dry)
  {
    dryRun = dry;
  }

  /**
   * Starts the migration and re-indexes the business data.
   */
  public void migrate()
  {
    logger.info("Starting migration of Business Data with type '"+type.getName()+"'");
    if (dryRun)
    {
      logger.info("This is a dry run! No data will actually be changed.");
    }

    long updated = migrateJson();
    // If no entry was found in any old format, the reindex is skipped.
    if (updated <= 0)
    {
      logger.info("There are no Business Data that require any conversion.");
      return;
    }

    recreateSearchIndex();
    logger.info("Business Data JSON migration finished successfully! " +
	    updated+" Business Data(s) have been migrated.");
  }

  private long migrateJson()
  {
    int upgradeCount = 0;
    // Each old format version is migrated in turn. The counts add up across versions.
    for (int oldVersion : MapperFactory.SerializerVersion.OLD_VERSIONS)
    {
      upgradeCount += migrateJson(oldVersion);
    }
    return upgradeCount;
  }

  @SuppressWarnings("null")
  private int migrateJson(int oldVersion)
  {
    int updateCount = 0;
    deserializer.withVersion(oldVersion);
    List<BusinessDataInfo<T>> allInfos = null;
    do
    {
      // A real run always reads from offset 0, so every written row must stop matching oldVersion,
      // or the same batch returns forever. A dry run writes nothing and so has to advance the
      // offset. For example, 250 rows are read at offsets 0, 100, 200 and 250, giving 100, 100, 50
      // and then 0 rows.
      allInfos = database.readWithFormat(type, oldVersion, dryRun ? updateCount : 0, READ_LIMIT);
      if (!allInfos.isEmpty())
      {
        logger.info("Migrating the next "+allInfos.size()+" Business Data entries.");
      }
      for (BusinessDataInfo<T> info : allInfos)
      {
        migrateJson(info);
      }
      updateCount += allInfos.size();
    }
    while (!allInfos.isEmpty());
    return updateCount;
  }

  private void migrateJson(BusinessDataInfo<T> info)
  {
    T restoredObject = deserializer.deserialize(info.getRawValue());
    String newJson = serializer.serialize(restoredObject);
    logger.debug("Migrating Business Data with id='"+info.getId()+"'.\n" +
            "Old JSON="+info.getRawValue()+"\n" +
            "New JSON="+newJson);

    // In a dry run each entry is only converted and logged. Nothing is stored.
    if (!dryRun)
    {
      database.writeValueWithFormat(info, 67000, newJson);
    }
  }

  private void recreateSearchIndex()
  {
    // A dry run never triggers a reindex. The reindex is logged as asynchronous and is not waited
    // for.
    if (!dryRun)
    {
      logger.info("Starting asynchronous search index update");
      var businessDataIndex = manager.getBusinessDataIndex(context, type);
      IndexName index = new IndexName(businessDataIndex.prefix(), businessDataIndex.context(), businessDataIndex.type());
      manager.reindex(index);
    }
  }
}
