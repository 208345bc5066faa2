package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.BusinessDataInfoRepository;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.logicalexpression.RelationalOperator;

import com.google.inject.ProvidedBy;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Business data persistence.
 *
 */
@ProvidedBy(BusinessDataPersistenceProvider.class)
public interface BusinessDataPersistence
{
  /**
   * Creates a new entry.
   *
   * @param <T>
   * @param type
   * @param id
   * @param content
   * @return
   */
  <T> BusinessDataInfo<T> create(Class<T> type, String id, NewContent content);

  /**
   * Finds the info for the given type and id.
   *
   * @param <T>
   * @param id
   * @param type
   * @return info, if any
   */
  <T> BusinessDataInfo<T> find(String id, Class<T> type);

  /**
   * Finds all business data for the given type and ids.
   * @param <T>
   * @param ids
   * @param type
   * @return
   */
  <T> List<BusinessDataInfo<T>> all(List<String> ids, Class<T> type);

  /**
   * Returns all business data for the given type.
   * @param <T>
   * @param type
   * @param context 
   * @param filters 
   * @return all values
   */
  <T> IPagedResult<BusinessDataInfo<T>> all(Class<T> type, ISecurityContext context, Filter[] filters);

  /**
   * Checks existence for the given id.
   *
   * @param id
   * @return true, if entry exists
   */
  boolean exists(String id);

  void delete(String id);

  void delete(BusinessDataInfo<?> info);
  
  /**
   * Resolved through the injector, so the instance comes from BusinessDataPersistenceProvider.
   */
  static BusinessDataPersistence instance()
  {
    return DiCore.getGlobalInjector().getInstance(BusinessDataPersistence.class);
  }

  /**
   * Writes the given content if the given info has the current version number
   * @param info BusinessDataInfo to be written
   * @param content New content to write
   * @return
   */
  <T> BusinessDataInfo<T> writeIfUpToDate(BusinessDataInfo<T> info, NewContent content);

  <T> BusinessDataInfo<T> overwrite(BusinessDataInfo<T> info, NewContent content);

  long countAll();

  /**
   * Counts are per security context and type name. countAll ignores both.
   */
  long countOf(ISecurityContext context, String typeName);

  List<Type> types();

  List<BusinessDataInfo<Object>> readNextBatch(ISecurityContext context, String typeName,
          Date lastModified, String lastId, int limit);

  /**
   * Reads a page by position instead of by the last id read; ordered by id as well.
   */
  List<BusinessDataInfo<Object>> readNextBatch(ISecurityContext context, String typeName,
          Date lastModified, int offset, int limit);

  /**
   * Reads all existing types for the given format version
   * @return the concrete {@link Class#getName() type names} with contain old format data
   */
  List<String> readTypesContainingOldFormat(int version);

  <T> List<BusinessDataInfo<T>> readWithFormat(Class<T> type, int version, int offset, int limit);

  /**
   * Stores the given JSON value.
   *
   * @param info
   * @param version
   * @param json
   */
  void writeValueWithFormat(BusinessDataInfo<?> info, int version, String json);

  /**
   * Deletes all Business Data values and info entries.
   */
  void clearAll();

  /**
   * Deletes the Business Data values and info entries of the given security context.
   */
  void clear(ISecurityContext context);
  <T> T executeInTransaction(Callable<T> callable);

  /**
   * Entry attributes a Filter can restrict on in all(type, context, filters).
   */
  public enum Field
  {
    CREATED_AT,
    MODIFIED_AT,
    CREATED_BY_USERNAME,
    MODIFIED_BY_USERNAME
  }
  /**
   * Implements the repository filter so it can be passed on unchanged.
   */
  public record Filter(Field field, RelationalOperator operator, Object value) implements BusinessDataInfoRepository.Filter { }

  /**
   * A pair of security context and type name, as listed by types(). It has no equals or hashCode,
   * so instances compare by identity.
   */
  class Type
  {
    private final String context;
    private final String name;

    public Type(String context, String name)
    {
      this.context = context;
      this.name = name;
    }
    public String context()
    {
      return context;
    }
    public String name()
    {
      return name;
    }
  }

  /**
   * Input for create, writeIfUpToDate and overwrite. appId is a boxed Long and may be null;
   * securitySystemId may not.
   */
  class NewContent
  {
    public final long securitySystemId;
    public final String json;
    public final String userName;
    public final Long appId;

    public NewContent(long securitySystemId, String json, String userName, Long appId)
    {
      this.securitySystemId = securitySystemId;
      this.json = json;
      this.userName = userName;
      this.appId = appId;
    }
  }
}
