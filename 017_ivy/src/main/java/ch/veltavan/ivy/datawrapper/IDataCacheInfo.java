package ch.veltavan.ivy.datawrapper;

/**
 * Allows access to data cache configuration at the connectors data cache service.
 */
public interface IDataCacheInfo extends IActionBaseInfo
{
  /**
   * Retrieves the dataCachingActive state of the data cache.
   * 
   * @return boolean
   */
  boolean isCachingActive();

  /**
   * Set if the specified call should use the data cache.
   * 
   * @param i_caching
   */
  void setCaching(boolean i_caching);

  /**
   * Returns true if a cache invalidation for this method is specified.
   * 
   * @return boolean
   */
  boolean isInvalidatingCache();
  
  /**
   * Specifies wether a cache invalidation for this method is specified or not.
   * 
   * @param cacheInvalidation
   */
  void setCacheInvalidation(boolean cacheInvalidation);
  
  /**
   * Returns the scope of the dataCacheService.
   * 
   * @return
   * @see CachedBusinessConnectorNodeModel for valid values
   */
  int getScope();

  /**
   * Sets the scope for the data cache service.
   * 
   * @param i_scope
   * @see CachedBusinessConnectorNodeModel for vlaid values
   */
  void setScope(int i_scope);

  /**
   * Retrieves the groupname of the data in the data cache.
   * 
   * @return String
   */
  String getGroupname();

  /**
   * Sets the groupname of the data in the data cache.
   * 
   * @param i_groupname
   */
  void setGroupname(String i_groupname);

  /**
   * Retrieves the identifier the data in the data cache should have.
   * 
   * @return String
   */
  String getIdentifier();

  /**
   * Sets the identifier for the data in the data cache.
   * 
   * @param i_identifier
   */
  void setIdentifier(String i_identifier);

  /**
   * Returns the lifetime group for the data cach service.
   * Normally, the value is an expression.
   * 
   * @return
   */
  String getLifetimeGroup();

  /**
   * Set's the lifetime group for the data cache service.
   * 
   * @param i_lifetimeGroup
   */
  void setLifetimeGroup(String i_lifetimeGroup);

  /**
   * Returns the lifetime entry for the data cache service,
   * 
   * @return
   */
  String getLifetimeEntry();

  /**
   * Sets the lifetime entry for the data cache service.
   * 
   * @param i_lifetimeEntry
   */
  void setLifetimeEntry(String i_lifetimeEntry);

  /**
   * Returns the invalidation time group for the data cache service.
   * Normally, the value is an expression.
   * 
   * @return
   */
  String getInvalidationTimeGroup();

  /**
   * Sets the invalidation group for the data cache service.
   * 
   * @param i_invalidationTimeGroup
   */
  void setInvalidationTimeGroup(String i_invalidationTimeGroup);

  /**
   * Returns the invalidation time entry for the data cache service.
   * 
   * @return
   */
  String getInvalidationTimeEntry();

  /**
   * Sets the invalidation time entry for the data cache service.
   * @param i_invalidationTimeEntry
   */
  void setInvalidationTimeEntry(String i_invalidationTimeEntry);

  /**
   * Updates the xml configuration with respect for this element.it will add the
   * cache method node if the user selected caching.
   * 
   */
  void updateModel();
}
