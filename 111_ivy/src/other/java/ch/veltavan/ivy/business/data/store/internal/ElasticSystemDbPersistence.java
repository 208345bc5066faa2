/*
 * Stores business data as rows in the system database and keeps a search index in step with those
 * rows. Each operation runs in a transaction of a class persistency service. persistence() fetches
 * that service once from the system database and then caches it. The execute helpers wrap any
 * failure in a PersistencyException that names the operation. Write operations build or update a
 * BusinessDataData row, persist it, and then push an index document made by toIndexDoc, all inside
 * the same transaction callback. Rows are handed out wrapped in BusinessDataInfoSystemDb, and
 * updates unwrap them again through getDbData, so only infos produced here can be written back.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.application.internal.db.DbBusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataSearchIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataTypeLoader;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.util.date.IDateTimeProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

public class ElasticSystemDbPersistence implements BusinessDataPersistence
{

  /**
   * Null until the first persistence() call. After that first call it is reused.
   */
  private IClassPersistencyService<BusinessDataData> internalPersistence;
  private final BusinessDataSearchIndex searchIndex;
  private IDateTimeProvider dateTimeProvider;
  private BusinessDataTypeLoader typeLoader;
  private ISystemDatabasePersistencyService systemDatabase;

  /**
   * Only the system database is kept here. The class persistency service is not requested until an
   * operation needs it.
   */
  @Inject
  public ElasticSystemDbPersistence(ISystemDatabasePersistencyService systemDatabase, BusinessDataSearchIndex searchIndex, IDateTimeProvider dateTimeProvider, BusinessDataTypeLoader typeLoader)
  {
    this.systemDatabase = systemDatabase;
    this.searchIndex = searchIndex;
    this.dateTimeProvider = dateTimeProvider;
    this.typeLoader = typeLoader;
  }

  @Override
  public <T> BusinessDataInfo<T> find(String id, Class<T> type)
  {
    BusinessDataData data = find(id);
    if (data == null)
    {
      return null;
    }
    // A row whose format version differs from 67000, the value that create and the update methods
    // stamp, is rejected rather than loaded.
    if (data.getFormatVersion() != 67000)
    {
      throw new IllegalStateException("Format of business data is not up to date. Please convert business data to the latest format.");
    }
    // The stored type name, checked against the requested type, decides the class in the returned
    // info. The cast that follows is unchecked.
    Class<?> validatedType = typeLoader.loadAndValidateType(data.getObjectType(), type);
    BusinessDataInfo<T> info = new BusinessDataInfoSystemDb<>(data, (Class<T>) validatedType);
    return info;
  }

  private BusinessDataData find(String id)
  {
    // A null id returns null without opening a transaction, so find and exists both treat it as
    // not found.
    if (id == null)
    {
      return null;
    }
    // This calls persistence().execute directly, so failures are not wrapped with an operation
    // name the way execute below wraps them.
    return persistence().execute(transaction -> {
      IPersistentObjectHandle<BusinessDataData> handle = persistence().read(transaction, id);
      if (handle == null)
      {
        return null;
      }
      return handle.getObject(transaction);
    });
  }

  @Override
  public boolean exists(String id)
  {
    if (find(id) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public <T> BusinessDataInfo<T> create(Class<T> type, String id, NewContent content)
  {
    BusinessDataData result = execute("create", transaction -> {
      // One timestamp serves as both creation time and modification time, so a new row has equal
      // createdAt and modifiedAt, and version 1.
      var createdAt = dateTimeProvider.getCurrentDateTime();
      BusinessDataData data = new BusinessDataData(id, 1, 67000, type.getName(), content.json, createdAt, content.userName, content.appId, createdAt, content.userName, content.appId);
      persistence().create(transaction, data);
      // The index document is pushed only after the row has been created, inside the same
      // callback.
      searchIndex.update(toIndexDoc(data));
      return data;
    });
    return new BusinessDataInfoSystemDb<>(result, type);
  }

  private <E> E execute(String operation, ITransactionExecutable<E> executable)
  {
    return execute(operation, executable, 0);
  }

  /**
   * retries is passed through to the persistency service. create, delete and the queries use 0,
   * while writeIfUpToDate and overwrite use 3.
   */
  private <E> E execute(String operation, ITransactionExecutable<E> executable, int retries)
  {
    try
    {
      return persistence().execute(executable, retries);
    }
    catch (Exception ex)
    {
      // For example, operation "update" gives the message "Could not update BusinessData.", with
      // the original exception kept as the cause.
      throw new PersistencyException(new StringBuilder("Could not ").append(operation).append(" BusinessData.").toString(), ex);
    }
  }

  @Override
  public <T> BusinessDataInfo<T> writeIfUpToDate(BusinessDataInfo<T> info, NewContent content)
  {
    BusinessDataData data = execute("update", transaction -> {
      // Sets the new JSON, format version 67000 and the modification audit fields on the wrapped
      // row. The id and creation fields stay unchanged.
      BusinessDataData newDbData = getDbData(info).setObjectValue(content.json)
              .setFormatVersion(67000).setModifiedAt(dateTimeProvider.getCurrentDateTime()).setModifiedByUserName(content.userName).setModifiedByAppId(content.appId);
      // Goes through the service's writeIfUpToDate rather than a plain write. The row it returns,
      // not the one built above, is indexed and handed back.
      newDbData = persistence().writeIfUpToDate(transaction, newDbData);
      searchIndex.update(toIndexDoc(newDbData));
      return newDbData;
    }, 3);
    // A null result from the transaction is returned as null instead of being wrapped.
    if (data == null)
    {
      return null;
    }
    return new BusinessDataInfoSystemDb<T>(data, info.getType());
  }

  @Override
  public <T> BusinessDataInfo<T> overwrite(BusinessDataInfo<T> info, NewContent content)
  {
    BusinessDataData data = execute("overwrite", transaction -> {
      BusinessDataData newDbData = getDbData(info).setObjectValue(content.json)
              .setFormatVersion(67000).setModifiedAt(dateTimeProvider.getCurrentDateTime()).setModifiedByUserName(content.userName).setModifiedByAppId(content.appId);
      // A plain write with no up-to-date check. The other steps match writeIfUpToDate.
      newDbData = persistence().write(transaction, newDbData);
      searchIndex.update(toIndexDoc(newDbData));
      return newDbData;
    }, 3);
    if (data == null)
    {
      return null;
    }
    return new BusinessDataInfoSystemDb<T>(data, info.getType());
  }

  private static BusinessDataData getDbData(BusinessDataInfo<?> info)
  {
    // Only infos created by this class carry a row, so any other BusinessDataInfo implementation
    // is rejected.
    if (info instanceof BusinessDataInfoSystemDb)
    {
      return ((BusinessDataInfoSystemDb<?>) info).getDbData();
    }
    throw new IllegalArgumentException(new StringBuilder("Failed to extract SystemDb data. Info '").append(info).append("' is not an instance of '").append(BusinessDataInfoSystemDb.class.getSimpleName()).append("'.").toString());
  }

  @Override
  public void delete(String id, String typeName)
  {
    execute("delete", transaction -> {

      // A placeholder that holds only the id is enough to name the row to delete.
      BusinessDataData data = createIdDataFor(id);
      // find(id) runs its own persistence().execute from inside this callback. When no row exists,
      // neither the database nor the index is touched.
      boolean exists = find(id) != null;
      if (exists)
      {
        persistence().delete(transaction, data);
        // typeName comes from the caller and selects which index entry is removed.
        searchIndex.delete(id, typeName);
      }
      return null;
    });
  }

  /** Creates a placeholder that only carries the id, e.g. for deletion. */
  private static BusinessDataData createIdDataFor(String id)
  {
    // Every field except the id and the format version is filled with -1 or null.
    return new BusinessDataData(id, -1, 67000, null, null, null, null, -1, null, null, -1);
  }

  @Override
  public void clearAll()
  {
    execute("clearAll", transaction -> {
      // Type names are collected first, while the rows they are grouped from still exist, so the
      // matching indices can be dropped after the deletes.
      List<String> typeNames = getTypeNames();
      for (IPersistentObjectHandle<BusinessDataData> handle : persistence().readAll(transaction))
      {
        // The handle key is cast to String, which is the id type these rows use.
        BusinessDataData data = createIdDataFor((String) handle.getKey());
        persistence().delete(transaction, data);
      }
      searchIndex.deleteIndices(typeNames);
      return null;
    });
  }

  @Override
  public long countAll()
  {
    return execute("countAll", transaction -> {
      // Counts the rows whose business data id is not null.
      PersistentQuery query = PersistentQuery.newBuilder()
              .isNotNull(DbBusinessDataData.COLUMN_BUSINESS_DATA_ID).toQuery();
      return persistence().count(transaction, query);
    });
  }

  @Override
  public Map<String, Long> countPerType()
  {
    return execute("countGroupByObjectType", transaction -> {
      PersistentQuery query = PersistentQuery.newBuilder()
              .groupBy(DbBusinessDataData.COLUMN_OBJECT_TYPE)
              .isNotNull(DbBusinessDataData.COLUMN_BUSINESS_DATA_ID).toQuery();
      // Groups the rows by object type, giving one group per stored type name.
      IQueryResult<IGroup<IPersistentObjectHandle<BusinessDataData>>> result = persistence().group(transaction, query, 0, -1, false);
      // LinkedHashMap keeps the order in which the groups came back.
      var countPerType = new LinkedHashMap<String, Long>();
      for (IGroup<IPersistentObjectHandle<BusinessDataData>> group : result.getResultList())
      {
        // Loads the first row of each group only to read its type name. For example, a group of 5
        // rows becomes one entry mapping that type to 5.
        countPerType.put(group.getFirstObjectInGroup().getObject(transaction).getObjectType(), (long) group.getNumberOfObjectsInGroup());
      }
      return countPerType;
    });
  }

  @Override
  public List<String> getTypeNames()
  {
    // Derived from countPerType, so this runs a grouped count query and keeps the same order.
    return new ArrayList<>(countPerType().keySet());
  }

  @Override
  public Date getMinimumModifiedAt(String typeName)
  {
    return execute("getMinimumModifiedAt", transaction -> {
      // Takes the minimum of the modification-time column over the rows of the given type.
      PersistentQuery minCreatedQuery = PersistentQuery.newBuilder()
              .equal(DbBusinessDataData.COLUMN_OBJECT_TYPE, typeName)
              .addMin(DbBusinessDataData.COLUMN_MODIFIED_AT)
              .toQuery();
      // Fetches at most one record. toDate turns that record's first value into a Date, or into
      // null.
      Recordset recordset = persistence().queryRecords(transaction, minCreatedQuery, 0, 1);
      Date min = toDate(recordset);
      return min;
    });
  }

  @Override
  public Date getMaximumModifiedAt(String typeName)
  {
    return execute("getMaximumModifiedAt", transaction -> {
      PersistentQuery maxModifiedQuery = PersistentQuery.newBuilder()
              .equal(DbBusinessDataData.COLUMN_OBJECT_TYPE, typeName)
              .addMax(DbBusinessDataData.COLUMN_MODIFIED_AT)
              .toQuery();
      Recordset recordset = persistence().queryRecords(transaction, maxModifiedQuery, 0, 1);
      Date max = toDate(recordset);
      return max;
    });
  }

  @Override
  public List<BusinessDataInfo<?>> readModifiedBetween(String typeName, Date minModifiedDate, Date maxModifiedDate, int limit)
  {
    // Both bounds are inclusive and rows come newest first, so limit keeps the most recently
    // modified rows in the range.
    return execute("readModifiedBefore", transaction -> {
      List<BusinessDataInfo<?>> infos = new ArrayList<>();
      PersistentQuery query = allModifiedBeforeNextModifiedDateQuery(typeName, minModifiedDate, maxModifiedDate);
      IQueryResult<IPersistentObjectHandle<BusinessDataData>> result = persistence().query(transaction, query, 0, limit, false, false);
      for (IPersistentObjectHandle<BusinessDataData> handle : result.getResultList())
      {
        BusinessDataData data = handle.getObject(transaction);
        // These infos carry no Java class, so getType on them returns null.
        infos.add(createTypelessInfo(data));
      }
      return infos;
    });
  }

  @Override
  public List<String> readTypesContainingOldFormat(int latest)
  {
    return execute("readTypesContainingOldFormat", transaction -> {
      List<String> infos = new ArrayList<>();
      // Selects the type names that have at least one row with a format version below latest.
      // Grouping gives one record per type.
      PersistentQuery query = PersistentQuery.newBuilder()
              .addColumn(DbBusinessDataData.COLUMN_OBJECT_TYPE)
              .lowerThan(DbBusinessDataData.COLUMN_FORMAT_VERSION, latest)
              .groupBy(DbBusinessDataData.COLUMN_OBJECT_TYPE)
              .toQuery();
      Recordset result = persistence().queryRecords(transaction, query, 0, -1);
      for (Record record : result.getRecords())
      {
        // The single selected column is at index 0 of each record.
        infos.add(record.getValues().get(0).toString());
      }
      return infos;
    });
  }

  @Override
  public <T> List<BusinessDataInfo<T>> readWithFormat(Class<T> type, int formatVersion, int startIndex, int limit)
  {
    return execute("readFormatVersion", transaction -> {
      List<BusinessDataInfo<T>> infos = new ArrayList<>();
      // Matches rows whose stored type name equals type.getName() and whose format version equals
      // formatVersion. startIndex and limit page through them.
      PersistentQuery query = allTypeAndFormatVersionQuery(type, formatVersion);
      IQueryResult<IPersistentObjectHandle<BusinessDataData>> result = persistence().query(transaction, query, startIndex, limit, false, false);
      for (IPersistentObjectHandle<BusinessDataData> handle : result.getResultList())
      {
        BusinessDataData data = handle.getObject(transaction);
        infos.add(new BusinessDataInfoSystemDb<>(data, type));
      }
      return infos;
    });
  }

  @Override
  public void writeValueWithFormat(BusinessDataInfo<?> info, int formatVersion, String rawJsonValue)
  {
    execute("overwriteValue", transaction -> {
      // Only the value and format version change. Modification time, user and app stay as they
      // were, and the search index is not touched.
      BusinessDataData newDbData = getDbData(info).setObjectValue(rawJsonValue)
              .setFormatVersion(formatVersion);
      persistence().write(transaction, newDbData);
      return null;
    });
  }

  private BusinessDataInfoSystemDb<?> createTypelessInfo(BusinessDataData data)
  {
    // A null type is passed on, and BusinessDataInfoSystemDb's equals and hashCode accept it
    // through the commons-lang builders.
    return new BusinessDataInfoSystemDb<Object>(data, null);
  }

  private static PersistentQuery allModifiedBeforeNextModifiedDateQuery(String typeName, Date minModifiedDate, Date maxModifiedDate)
  {
    // Builds the condition type = typeName AND modified_at <= max AND modified_at >= min, ordered
    // by modified_at descending.
    return PersistentQuery.newBuilder()
            .equal(DbBusinessDataData.COLUMN_OBJECT_TYPE, typeName).and()
            .lowerOrEqualThan(DbBusinessDataData.COLUMN_MODIFIED_AT, maxModifiedDate).and()
            .greaterOrEqualThan(DbBusinessDataData.COLUMN_MODIFIED_AT, minModifiedDate)
            .orderByDesc(DbBusinessDataData.COLUMN_MODIFIED_AT)
            .toQuery();
  }

  private PersistentQuery allTypeAndFormatVersionQuery(Class<?> type, int formatVersion)
  {
    return PersistentQuery.newBuilder()
            .equal(DbBusinessDataData.COLUMN_OBJECT_TYPE, type.getName()).and()
            .equal(DbBusinessDataData.COLUMN_FORMAT_VERSION, formatVersion)
            .toQuery();
  }

  /**
   * Caches the service after the first successful lookup. A null from the system database throws
   * and leaves the field null, so the next call tries again.
   */
  private IClassPersistencyService<BusinessDataData> persistence()
  {
    if (internalPersistence == null)
    {
      internalPersistence = systemDatabase.getClassPersistencyService(BusinessDataData.class);
      if (internalPersistence == null)
      {
        throw new IllegalStateException(new StringBuilder("Failed to retrieve class persistency service for '").append(BusinessDataData.class).append("' from '").append(systemDatabase).append("'.").toString());
      }
    }
    return internalPersistence;
  }

  /**
   * Public and static, so a document can be built from any row. A null row gives a null document.
   */
  public static BusinessDataSearchIndex.IndexDocument toIndexDoc(BusinessDataData dbData)
  {
    if (dbData == null)
    {
      return null;
    }
    // The id, version and type are copied as they are. The JSON value is converted by
    // toSearchIndexJson.
    return new BusinessDataSearchIndex.IndexDocument(dbData.getBusinessDataId(),
            dbData.getVersion(),
            dbData.getObjectType(),
            BusinessDataSearchIndex.toSearchIndexJson(dbData.getObjectValue()));
  }

  private static Date toDate(Recordset recordset)
  {
    if (recordset.size() < 0)
    {
      return null;
    }
    if (recordset.columnCount() < 0)
    {
      return null;
    }
    // Reads the first column of the first record. Any value that is not a Date gives null.
    Object value = recordset.getAt(0).getValues().get(0);
    if (!(value instanceof Date))
    {
      return null;
    }
    return (Date) value;
  }

  @Override
  public <T> T executeInTransaction(Callable<T> callable)
  {
    // Runs the callable in one persistence transaction without the retries or operation-named
    // wrapping of execute. Runtime exceptions pass through unchanged, while checked ones are
    // wrapped in PersistencyException.
    return persistence().execute(transaction -> {
      try
      {
        return callable.call();
      }
      catch (RuntimeException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        throw new PersistencyException(ex);
      }
    });
  }
}
