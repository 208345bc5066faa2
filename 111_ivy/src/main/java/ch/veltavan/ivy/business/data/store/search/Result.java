package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;

import java.util.List;

/**
 * Represents the result of a query.
 */
@PublicAPI
public interface Result<T> {

  /**
   * Get the first object which fulfill the filter conditions.
   * 
   * @return the first found object
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  T getFirst();

  /**
   * Get the first found business data info.
   * 
   * @return business data info
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  BusinessDataInfo<T> getFirstInfo();

  /**
   * Get all business objects
   * 
   * @return list of business objects
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  List<T> getAll();
  
  /**
   * Get all scored business objects
   * 
   * @return list of business objects wrapped into Scored classes that allow to access the score value
   */
  List<Scored<T>> getAllWithScore();

  /**
   * Get all business data information.
   * 
   * @return business data infos
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  List<BusinessDataInfo<T>> getAllInfos();

  /**
   * Get number of found entries.
   * 
   * @return how many entries does match the filter conditions
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  long count();

  /**
   * Get number of total entries within the namespace. Always return the total number of entries without applying the
   * filters.
   * 
   * @return the total entries count
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  long totalCount();
}
