package ch.veltavan.ivy.business.data.store;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Date;

/**
 * <p>
 *  A interface to access business data infos. 
 *
 * @param <T> the business data type
 */
@PublicAPI
public interface BusinessDataInfoRepository<T>
{
  /**
   * Find all business data infos using a filter.
   * The filter is typesafe. If no filters are provided, all data are returned.
   * Filters can be combined with 'AND' only.
   * @param filter the filter (AND) 
   * @return a paged result of business data infos
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  IPagedResult<BusinessDataInfo<T>> all(Filter... filter);
  
  /**
   * Retrieves a business data info of a business data object.
   * @param object the business data object
   * @return the info or {@code null} if object is transient or not 
   * persistent in this repository
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  BusinessDataInfo<T> get(T object);

  /**
   * Filter used for type save search.
   */
  @PublicAPI
  interface Filter
  {
    /**
     * Use this filter to filter the {@code createdAt} attribute.
     * @param operator the comparison operator
     * @param createdAt the creation date to filter the data
     * @return the type save filter object
     */
    @PublicAPI(IvyScriptVisibility.EXPERT)
    static Filter createdAt(RelationalOperator operator, Date createdAt)
    {
      // Each factory binds one fixed persistence field to the given operator and value. The
      // concrete type lives in the restricted persistence package, so callers only ever see the
      // Filter interface.
      return new BusinessDataPersistence.Filter(BusinessDataPersistence.Field.CREATED_AT, operator, createdAt);
    }
    
    /**
     * Use this filter to filter the {@code modifiedAt} attribute.
     * @param operator the comparison operator
     * @param modifiedAt the modification date to filter the data
     * @return the type save filter object
     */
    @PublicAPI(IvyScriptVisibility.EXPERT)
    static Filter modifiedAt(RelationalOperator operator, Date modifiedAt)
    {
      // Same shape as createdAt, but on the modification date. Operator and date are passed on as
      // given, with no null check here.
      return new BusinessDataPersistence.Filter(BusinessDataPersistence.Field.MODIFIED_AT, operator, modifiedAt);
    }
    
    /**
     * Use this filter to filter the {@code createdByUserName} attribute.
     * @param operator the comparison operator
     * @param userName the user name to filter the data
     * @return the type save filter object
     */
    @PublicAPI(IvyScriptVisibility.EXPERT)
    static Filter createdByUserName(RelationalOperator operator, String userName)
    {
      // String-valued filter. The user name is passed on without trimming or case change.
      return new BusinessDataPersistence.Filter(BusinessDataPersistence.Field.CREATED_BY_USERNAME, operator, userName);
    }
    
    /**
     * Use this filter to filter the {@code modifiedByUserName} attribute.
     * @param operator the comparison operator
     * @param userName the user name to filter the data
     * @return the type save filter object
     */
    @PublicAPI(IvyScriptVisibility.EXPERT)
    static Filter modifiedByUserName(RelationalOperator operator, String userName)
    {
      // Mirrors createdByUserName, but on the name of the last modifier.
      return new BusinessDataPersistence.Filter(BusinessDataPersistence.Field.MODIFIED_BY_USERNAME, operator, userName);
    }
  }
}
