/*
 * Keeps business data rows in the system database and mirrors each row into a search engine index
 * named after its security context and object type. Every database access goes through
 * persistence(), which obtains the class persistency service on first use and then reuses it.
 * Typed reads load BusinessDataData rows inside a transaction and wrap them in
 * BusinessDataInfoSystemDb after checking the format version and validating the stored type.
 * Create, update and overwrite write the row and then update its index document in the same
 * transaction callback, so an indexing error escapes that callback. Deletes and clears remove rows
 * together with the matching index documents or whole indexes, and the batch and format-version
 * reads support paging and format conversion.
 */
package ch.veltavan.ivy.business.data.store.internal.db;

import static ch.veltavan.ivy.application.internal.db.DbBusinessDataData.COLUMN_BUSINESS_DATA_ID;
import static ch.veltavan.ivy.application.internal.db.DbBusinessDataData.COLUMN_FORMAT_VERSION;
import static ch.veltavan.ivy.application.internal.db.DbBusinessDataData.COLUMN_MODIFIED_AT;
import static ch.veltavan.ivy.application.internal.db.DbBusinessDataData.COLUMN_OBJECT_TYPE;
import static ch.veltavan.ivy.application.internal.db.DbBusinessDataData.COLUMN_SECURITY_SYSTEM_ID;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataTypeLoader;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ElasticSystemDbPersistence implements BusinessDataPersistence
{
  /**
   * Null until the first call to persistence(), which fills it.
   */
  private IClassPersistencyService<BusinessDataData> internalPersistence;
  private final BusinessDataTypeLoader typeLoader;
  private final ISystemDatabasePersistencyService systemDatabase;
  private final SearchEngineClient searchEngine;

  @Inject
  public ElasticSystemDbPersistence(ISystemDatabasePersistencyService systemDatabase, SearchEngineClient searchEngine, BusinessDataTypeLoader typeLoader)
  {
    this.systemDatabase = systemDatabase;
    this.searchEngine = searchEngine;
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
    return toInfo(type, data);
  }

  /**
   * Rejects any row whose format version differs from 67000, the value create and the normal write
   * paths store, so such rows are never deserialized here; readWithFormat and writeValueWithFormat
   * reach them without this check. The type loader then checks the stored type name against the
   * requested class, and the class it returns is the type kept in the info.
   */
  private <T> BusinessDataInfo<T> toInfo(Class<T> type, BusinessDataData data)
  {
    if (data.getFormatVersion() != 67000)
    {
      throw new IllegalStateException("Format of business data is not up to date. Please convert business data to the latest format.");
    }
    var validatedType = typeLoader.loadAndValidateType(data.getObjectType(), type);
    return new BusinessDataInfoSystemDb<>(data, validatedType);
  }

  /**
   * A null id returns null without opening a transaction, and an id with no stored row also gives
   * null. Reading the handle and its object in one transaction lets getObject use the same tx.
   */
  private BusinessDataData find(String id)
  {
    if (id == null)
    {
      return null;
    }
    return persistence().transaction()
      .executeAndGet(tx -> {
        var handle = persistence().read(tx, id);
        if (handle == null)
        {
          return null;
        }
        return handle.getObject(tx);
    });
  }

  @Override
  public <T> List<BusinessDataInfo<T>> all(List<String> ids, Class<T> type)
  {
    return all(ids)
      .stream()
      .map(data -> toInfo(type, data))
      .toList();
  }

  private List<BusinessDataData> all(List<String> ids)
  {
    // An empty list returns at once, so no query with an empty IN list is built; a null list
    // throws NullPointerException here.
    if (ids.isEmpty())
    {
      return List.of();
    }
    List<StringConstant> strings = ids.stream().map(StringConstant::new).toList();
    var datas = persistence().transaction().executeAndGet(tx -> {
      BinaryRelation exp = new BinaryRelation(COLUMN_BUSINESS_DATA_ID, RelationalOperator.IN, new ListConstant(strings));
      PersistentQuery query = PersistentQuery.newBuilder().filter(exp).toQuery();
      // The IN query returns rows in database order, so they are re-sorted by their position in
      // ids. For example, ids [b, a] with the query yielding a then b gives b, a. Ids without a
      // row simply do not appear, and an id repeated in the list still yields its row once.
      return persistence().queryEntities(tx, query).stream()
        .map(handle -> handle.getObject(tx))
        .sorted(Comparator.comparingInt(item -> ids.indexOf(item.getBusinessDataId())))
        .toList();
    });
    return datas;
  }

  @Override
  public <T> IPagedResult<BusinessDataInfo<T>> all(Class<T> type, ISecurityContext securityContext,
          BusinessDataPersistence.Filter[] filters)
  {
    // Filtering, security handling and paging are left to the query and its executor, which share
    // this class's persistency service.
    BusinessDataQuery<T> query = new BusinessDataQuery<>(type, securityContext, filters);
    BusinessDataQueryExecutor<T> executor = new BusinessDataQueryExecutor<>(type, persistence());
    return executor.getResultsPaged(query);
  }

  @Override
  public boolean exists(String id)
  {
    // Loads the whole row just to test for presence; a null id gives false.
    if (find(id) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public <T> BusinessDataInfo<T> create(Class<T> type, String id, NewContent content)
  {
    // A new row starts at version 1 and format 67000, and one timestamp, user and app serve as
    // both creation and modification data. The index document is written inside the same callback,
    // after the row.
    var result = execute("create", tx -> {
      Date createdAt = new Date();
      BusinessDataData data = new BusinessDataData(id, 1L, 67000,
              type.getName(), content.json, content.securitySystemId, createdAt, content.userName, content.appId,
              createdAt, content.userName, content.appId);
      persistence().create(tx, data);
      updateIndex(data);
      return data;
    });
    // The caller's class is used directly here, without the type loader check that find applies.
    return new BusinessDataInfoSystemDb<>(result, type);
  }

  /**
   * Any exception from the transaction, including a PersistencyException, is wrapped in a new one
   * whose message names the operation, for example "Could not delete BusinessData.".
   */
  private <E> E execute(String operation, ITransactionExecutable<E> executable)
  {
    try
    {
      return persistence().transaction().executeAndGet(executable);
    }
    catch (Exception ex)
    {
      throw newPersistencyException(operation, ex);
    }
  }

  /**
   * Same wrapping as execute, but through the retrying transaction call; update and overwrite use
   * it.
   */
  private <E> E executeWithRetryOnFail(String operation, ITransactionExecutable<E> executable)
  {
    try
    {
      return persistence().transaction().executeAndGetWithRetry(executable);
    }
    catch (Exception ex)
    {
      throw newPersistencyException(operation, ex);
    }
  }

  private PersistencyException newPersistencyException(String operation, Exception ex)
  {
    return new PersistencyException("Could not " + operation + " BusinessData.", ex);
  }

  @Override
  public <T> BusinessDataInfo<T> writeIfUpToDate(BusinessDataInfo<T> info, NewContent content)
  {
    // A null result from the transaction is passed on as null rather than wrapped in an info.
    BusinessDataData data = executeWithRetryOnFail("update", tx -> writeIfUpToDate(info, content, tx));
    if (data == null)
    {
      return null;
    }
    return new BusinessDataInfoSystemDb<>(data, info.getType());
  }

  /**
   * Runs inside the caller's transaction and does no exception wrapping of its own. The row starts
   * from the one held by the info, so id, version and creation fields are those from when it was
   * read; only value, format and modification fields are replaced.
   */
  public BusinessDataData writeIfUpToDate(BusinessDataInfo<?> info, NewContent content, IPersistentTransaction transaction)
  {
    BusinessDataData newDbData = getDbData(info)
      .setObjectValue(content.json)
      .setFormatVersion(67000)
      .setModifiedAt(new Date())
      .setModifiedByUserName(content.userName)
      .setModifiedByAppId(content.appId);
    // The row returned by the write, not the one built above, is what gets indexed and returned.
    newDbData = persistence().writeIfUpToDate(transaction, newDbData);
    updateIndex(newDbData);
    return newDbData;
  }

  @Override
  public <T> BusinessDataInfo<T> overwrite(BusinessDataInfo<T> info, NewContent content)
  {
    BusinessDataData data = executeWithRetryOnFail("overwrite", tx -> {
      // Same field changes as writeIfUpToDate, but the row is stored with a plain write instead of
      // writeIfUpToDate.
      BusinessDataData newDbData = getDbData(info)
        .setObjectValue(content.json)
        .setFormatVersion(67000)
        .setModifiedAt(new Date())
        .setModifiedByUserName(content.userName)
        .setModifiedByAppId(content.appId);
      newDbData = persistence().write(tx, newDbData);
      updateIndex(newDbData);
      return newDbData;
    });
    if (data == null)
    {
      return null;
    }
    return new BusinessDataInfoSystemDb<>(data, info.getType());
  }

  private static BusinessDataData getDbData(BusinessDataInfo<?> info)
  {
    BusinessDataInfo<Object> info1 = (BusinessDataInfo<Object>)info;
    BusinessDataInfoSystemDb<Object> data;
    // Only infos built by this class carry a database row; any other implementation is rejected
    // with IllegalArgumentException.
    if (!(info1 instanceof BusinessDataInfoSystemDb)
      || (data = ((BusinessDataInfoSystemDb<Object>) info1)) != (BusinessDataInfoSystemDb<Object>) info1)
    {
      throw new IllegalArgumentException("Failed to extract SystemDb data. Info '" + info + "' is not an "
        + "instance of '" + BusinessDataInfoSystemDb.class.getSimpleName() + "'.");
    }
    return data.getDbData();
  }

  @Override
  public void delete(String id)
  {
    // An unknown or null id is a no-op.
    var data = find(id);
    if (data == null)
    {
      return;
    }
    delete(data);
  }

  @Override
  public void delete(BusinessDataInfo<?> info)
  {
    // A foreign info type fails here with ClassCastException, not the IllegalArgumentException
    // raised by getDbData.
    var systemDbInfo = (BusinessDataInfoSystemDb<?>) info;
    delete(systemDbInfo.getDbData());
  }

  private void delete(BusinessDataData data)
  {
    // The row is deleted first, then its document is removed from the index for its context and
    // type. An unknown security system id makes context throw, and execute wraps that error.
    execute("delete", tx -> {
      persistence().delete(tx, data);
      String context = context(data);
      index(context, data.getObjectType()).deleteDocument(data.getBusinessDataId());
      return null;
    });
  }

  @Override
  public void clearAll()
  {
    execute("clearAll", tx -> {
      // types() runs its own execute call and reads the grouped rows, so it must come before the
      // deletes, when rows still exist to name every index.
      List<Type> types = types();
      for (var handle : persistence().readAll(tx))
      {
        var data = handle.getObject(tx);
        persistence().delete(tx, data);
      }
      for (Type type : types)
      {
        // Each index is dropped as a whole, once per context and type pair.
        index(type.context(), type.name()).deleteIndex();
      }
      return null;
    });
  }

  @Override
  public void clear(ISecurityContext securityContext)
  {
    execute("clear", tx -> {
      // As in clearAll, the types are collected before the rows are deleted.
      List<Type> types = types().stream()
              .filter(type -> type.context().equals(securityContext.getName()))
              .toList();
      // Rows are selected by security system id, while the index list above is filtered by context
      // name.
      PersistentQuery query = PersistentQuery.newBuilder()
              .equal(COLUMN_SECURITY_SYSTEM_ID, securityContext.getId())
              .toQuery();
      for (var handle : persistence().query(tx, query, IClassPersistencyQuery.QueryOptions.create().toQueryOptions()).getResultList())
      {
        persistence().delete(tx, handle.getObject(tx));
      }
      for (Type type : types)
      {
        index(type.context(), type.name()).deleteIndex();
      }
      return null;
    });
  }

  @Override
  public long countAll()
  {
    return execute("countAll", tx -> {
      // Counts every row whose id is not null.
      PersistentQuery query = PersistentQuery.newBuilder()
              .isNotNull(COLUMN_BUSINESS_DATA_ID)
              .toQuery();

      return persistence().count(tx, query);
    });
  }

  @Override
  public long countOf(ISecurityContext securityContext, String type)
  {
    // Counts only rows of the given type name within the security context's id.
    return execute("countAll", tx -> {
      PersistentQuery query = PersistentQuery.newBuilder()
              .equal(COLUMN_OBJECT_TYPE, type).and()
              .equal(COLUMN_SECURITY_SYSTEM_ID, securityContext.getId())
              .toQuery();
      return persistence().count(tx, query);
    });
  }

  @Override
  public List<Type> types()
  {
    return execute("types", tx -> {
      // Grouping by object type and security system yields one group per pair, and the first
      // object of each group supplies both values for its Type.
      PersistentQuery query = PersistentQuery.newBuilder()
              .groupBy(COLUMN_OBJECT_TYPE)
              .groupBy(COLUMN_SECURITY_SYSTEM_ID)
              .isNotNull(COLUMN_BUSINESS_DATA_ID)
              .toQuery();

      IQueryResult<IGroup<IPersistentObjectHandle<BusinessDataData>>> result = persistence().group(tx, query, 0, -1, false);
      return result.getResultList().stream()
        .map(group -> group.getFirstObjectInGroup().getObject(tx))
        .map(obj -> new Type(context(obj.getSecuritySystemId()), obj.getObjectType()))
        .collect(Collectors.toList());
    });
  }

  /**
   * Resolves the name through the security context repository; an unknown id throws
   * NoSuchElementException. Index operations use the other context method, which resolves through
   * the security manager instead.
   */
  private static String context(long securitySystemId)
  {
    return ISecurityContextRepository.instance().getById(securitySystemId).orElseThrow().getName();
  }

  @Override
  public List<BusinessDataInfo<Object>> readNextBatch(ISecurityContext securityContext, String typeName, Date modifiedAfter, String fromIdExclusive, int limit)
  {
    // Keyset paging: rows come ordered by id, and passing the last id of one batch as
    // fromIdExclusive gives the next. With ids a1 to a5, fromIdExclusive a2 and limit 2, the batch
    // is a3 and a4. The infos carry no type.
    return execute("readModifiedBefore", tx -> {
      var infos = new ArrayList<BusinessDataInfo<Object>>();
      PersistentQuery query = nextBatchQuery(securityContext, typeName, modifiedAfter, fromIdExclusive);
      IQueryResult<IPersistentObjectHandle<BusinessDataData>> result = persistence().query(tx, query, IClassPersistencyQuery.QueryOptions.create().limit(limit).toQueryOptions());
      for (IPersistentObjectHandle<BusinessDataData> handle : result.getResultList())
      {
        BusinessDataData data = handle.getObject(tx);
        infos.add(createTypelessInfo(data));
      }
      return infos;
    });
  }

  @Override
  public List<BusinessDataInfo<Object>> readNextBatch(ISecurityContext securityContext, String typeName, Date modifiedAfter, int offset, int limit)
  {
    // Offset paging over the same query without the id bound; offset 4 with limit 2 gives the
    // fifth and sixth rows in id order.
    return execute("readNextBatch", tx -> {
      var infos = new ArrayList<BusinessDataInfo<Object>>();
      PersistentQuery query = nextBatchQuery(securityContext, typeName, modifiedAfter, null);
      IQueryResult<IPersistentObjectHandle<BusinessDataData>> result = persistence().query(tx, query, IClassPersistencyQuery.QueryOptions.create().limit(offset, limit).toQueryOptions());
      for (IPersistentObjectHandle<BusinessDataData> handle : result.getResultList())
      {
        infos.add(createTypelessInfo(handle.getObject(tx)));
      }
      return infos;
    });
  }

  @Override
  public List<String> readTypesContainingOldFormat(int latest)
  {
    return execute("readTypesContainingOldFormat", tx -> {
      var infos = new ArrayList<String>();
      // Groups rows whose format version is below latest by object type, and the first value of
      // each record is taken as a type name. With latest 5, type A having rows at versions 3 and 5
      // and type B only at 5, the result is ["A"].
      PersistentQuery query = PersistentQuery.newBuilder()
              .lowerThan(COLUMN_FORMAT_VERSION, latest)
              .groupBy(COLUMN_OBJECT_TYPE)
              .toQuery();
      Recordset result = persistence().queryRecords(tx, query, 0, -1);
      for (ch.veltavan.ivy.scripting.objects.Record record : result.getRecords())
      {
        infos.add(record.getValues().get(0).toString());
      }
      return infos;
    });
  }

  @Override
  public <T> List<BusinessDataInfo<T>> readWithFormat(Class<T> type, int formatVersion, int startIndex, int limit)
  {
    // Matches the format version exactly and skips both the format check and type validation, so
    // rows in older formats can be read for conversion.
    return execute("readFormatVersion", tx -> {
      var infos = new ArrayList<BusinessDataInfo<T>>();
      PersistentQuery query = allTypeAndFormatVersionQuery(type, formatVersion);
      IQueryResult<IPersistentObjectHandle<BusinessDataData>> result = persistence().query(tx, query, IClassPersistencyQuery.QueryOptions.create().limit(startIndex, limit).toQueryOptions());
      for (IPersistentObjectHandle<BusinessDataData> handle : result.getResultList())
      {
        BusinessDataData data = handle.getObject(tx);
        infos.add(new BusinessDataInfoSystemDb<>(data, type));
      }
      return infos;
    });
  }

  @Override
  public void writeValueWithFormat(BusinessDataInfo<?> info, int formatVersion, String rawJsonValue)
  {
    // Only the value and format change; the modification fields and the search index are left as
    // they are.
    execute("overwriteValue", tx -> {
      BusinessDataData newDbData = getDbData(info)
          .setObjectValue(rawJsonValue)
          .setFormatVersion(formatVersion);
      persistence().write(tx, newDbData);
      return null;
    });
  }

  /**
   * The type is null, so callers of the typeless batch reads get infos without a usable type.
   */
  private static BusinessDataInfoSystemDb<Object> createTypelessInfo(BusinessDataData data)
  {
    return new BusinessDataInfoSystemDb<>(data, null);
  }

  private static PersistentQuery nextBatchQuery(ISecurityContext securityContext, String typeName, Date modifiedAfter,
          String fromIdExclusive)
  {
    // modifiedAfter is inclusive and fromIdExclusive is strict, and a null for either leaves its
    // filter out. Ascending id order keeps both paging styles stable from batch to batch.
    PersistentQuery.Builder builder = PersistentQuery.newBuilder()
            .equal(COLUMN_OBJECT_TYPE, typeName).and()
            .equal(COLUMN_SECURITY_SYSTEM_ID, securityContext.getId());
    if (modifiedAfter != null)
    {
      builder.and().greaterOrEqualThan(COLUMN_MODIFIED_AT, modifiedAfter);
    }
    if (fromIdExclusive != null)
    {
      builder.and().greaterThan(COLUMN_BUSINESS_DATA_ID, fromIdExclusive);
    }
    builder.orderByAsc(COLUMN_BUSINESS_DATA_ID);
    return builder.toQuery();
  }


  private static PersistentQuery allTypeAndFormatVersionQuery(Class<?> type, int formatVersion)
  {
    return PersistentQuery.newBuilder()
            .equal(COLUMN_OBJECT_TYPE, type.getName()).and()
            .equal(COLUMN_FORMAT_VERSION, formatVersion)
            .toQuery();
  }

  private IClassPersistencyService<BusinessDataData> persistence()
  {
    // If the service cannot be obtained, the field stays null and the next call tries again after
    // the IllegalStateException.
    if (internalPersistence == null)
    {
      internalPersistence = systemDatabase.getClassPersistencyService(BusinessDataData.class);
      if (internalPersistence == null)
      {
        throw new IllegalStateException("Failed to retrieve class persistency service for '" + BusinessDataData.class + "'"
          + " from '" + systemDatabase + "'.");
      }
    }
    return internalPersistence;
  }

  public static IndexDocument toIndexDoc(BusinessDataData dbData)
  {
    // A null row gives null; otherwise the document carries the id, the row version and the stored
    // JSON converted for the search index.
    if (dbData == null)
    {
      return null;
    }
    return new IndexDocument(dbData.getBusinessDataId(), dbData.getVersion(),
            IBusinessDataManager.toSearchIndexJson(dbData.getObjectValue()));
  }

  /**
   * Indexing is skipped only when toIndexDoc returns null.
   */
  private void updateIndex(BusinessDataData data)
  {
    IndexDocument doc = toIndexDoc(data);
    if (doc != null)
    {
      String context = context(data);
      index(context, data.getObjectType()).updateDocument(doc);
    }
  }

  private SearchEngineClientIndex index(String context, String type)
  {
    // The index name is derived from the context name and the object type name, so create, update
    // and delete all reach the same index for a row.
    return searchEngine.index(BusinessDataIndex.create(context, type).toIndexName());
  }

  private static String context(BusinessDataData data)
  {
    // A row whose security system is unknown makes this throw NoSuchElementException.
    return ISecurityManager.instance().securitySystems()
      .findById(data.getSecuritySystemId())
      .map(system -> system.name())
      .orElseThrow();
  }

  @Override
  public <T> T executeInTransaction(Callable<T> callable)
  {
    // The callable gets no transaction handle. Runtime exceptions pass through unchanged, while
    // checked exceptions are wrapped in PersistencyException without an operation message.
    return persistence()
      .transaction()
      .executeAndGet(tx -> {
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
