package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IRole;

import java.util.Collections;
import java.util.List;

/**
 * With this query object it is possible to query for cases which are possibly
 * visible for a specific set of roles. In order to create such a query object
 * use the builder which is accessible via the create method.
 */
@PublicAPI
@Deprecated(since = "12.0.0")
public class InvolvedCasesByRoleQuery {

  /** Use this constant as the count value to count all taks without a restriction. */
  private static final int COUNT_ALL = -1;
  /**
   * These fields are written only by Builder, which sets them directly as a nested class. No
   * setters exist on the query itself.
   */
  private List<IRole> roles;  
  private IPropertyFilter<CaseProperty> filter;
  private List<PropertyOrder<CaseProperty>> order;
  private int startIndex;
  private int count;
  private boolean returnAllCount;
  private boolean includeProcessStarts;
  
  /**
   * Private, so instances come only from Builder, which assigns every field a default first.
   */
  private InvolvedCasesByRoleQuery() {
  }
  
  /**
   * Creates a new InvolvedCasesByRoleQuery.Builder.
   * 
   * @return The newly created InvolvedCasesByRoleQuery.Builder.
   */
  public static Builder create() {
    return new Builder();
  }

  /**
   * Returns the roles for which this query is evaluated.
   * 
   * @return The roles to query for.
   * @see Builder#roles(List)
   */
  public List<IRole> getRoles() {
    return roles;
  }
  
  /**
   * @return The filter to use for this query. 
   * @see Builder#filter(IPropertyFilter)
   */
  public IPropertyFilter<CaseProperty> getFilter() {
    return filter;
  }
  
  /**
   * @return the orderings to apply for this query.
   * @see Builder#order(java.util.List)
   */
  public List<PropertyOrder<CaseProperty>> getOrder() {
    return order;
  }
  
  /**
   * @return The start index for this query using pagination. 
   * @see Builder#startIndex(int)
   */
  public int getStartIndex() {
    return startIndex;
  }
  
  /**
   * @return The number of items to return for this query. 
   * @see Builder#count(int)
   */
  public int getCount() {
    return count;
  }
  
  /**
   * @return <code>true</code> if the count of all items which meet the criteria should be returned by this query.
   * @see Builder#returnAllCount(boolean)
   */
  public boolean isReturnAllCount() {
    return returnAllCount;
  }
  
  /**
   * @return <code>true</code> if we should include all process starts in this query.
   * @see Builder#includeProcessStarts(boolean)
   */
  public boolean isIncludeProcessStarts() {
    return includeProcessStarts;
  }
  
  /**
   * The builder class used to create a new InvolvedCasesByRoleQuery object. You can
   * set various parameters to filter, order and paginate the result.
   * 
   * @see InvolvedCasesByRoleQuery
   */
  public static class Builder {
    
    private InvolvedCasesByRoleQuery query;
    
    private Builder() {
      query = new InvolvedCasesByRoleQuery();
      // Defaults apply when a setter is never called. They are: no roles, a null filter, no
      // ordering, start index 0, count -1 for no limit, total count requested, and process starts
      // included.
      query.roles = Collections.emptyList(); 
      query.filter = null;          
      query.order = Collections.emptyList();        
      query.startIndex = 0;            
      query.count = COUNT_ALL;                 
      query.returnAllCount = true;           
      query.includeProcessStarts = true; 
    }
    
    /**
     * This specified role will be used by this query.
     * 
     * @param roles the roles to query for.
     * @return this builder instance for method chaining.
     */
    public Builder roles(List<IRole> roles) {
      // roles is the only parameter checked for null. filter and order accept null, so getOrder
      // can return null even though its default is an empty list.
      API.checkParameterNotNull(roles, "roles");
      // The list is stored by reference, so later changes the caller makes to it show up in the
      // query.
      query.roles = roles;
      return this;
    }
    
    
    /**
     * This specified filter will be used by this query.
     * 
     * @param filter the filter for the query
     * @return this builder instance for method chaining.
     */
    public Builder filter(IPropertyFilter<CaseProperty> filter) {
      query.filter = filter;
      return this;
    }
    
    /**
     * The specified order definitions will be used by this query.
     * 
     * @param order the orderings to apply for the query
     * @return this builder instance for method chaining.
     */
    public Builder order(List<PropertyOrder<CaseProperty>> order) {
      query.order = order;
      return this;
    }
    
    
    /**
     * This specifed startIndex will be used by this query.
     * 
     * @param startIndex the start index for this query using pagination 
     * @return this builder instance for method chaining.
     */
    public Builder startIndex(int startIndex) {
      query.startIndex = startIndex;
      return this;
    }
    
    
    /**
     * The specified count will be used to limit the result set for this query.
     * 
     * @param count the number of items to return for this query 
     * @return this builder instance for method chaining.
     */
    public Builder count(int count) {
      // The value is not validated. COUNT_ALL (-1) is the value that means no restriction.
      query.count = count;
      return this;
    }
    
    /**
     * The specified returnAllCount will be used by this query.
     * 
     * @param returnAllCount <code>true</code> if the count of all items which meet the criteria should be returned
     * @return this builder instance for method chaining.
     */
    public Builder returnAllCount(boolean returnAllCount) {
      query.returnAllCount = returnAllCount;
      return this;
    }
    
    /**
     * The specified includeProcessStarts will be used by this query.
     * 
     * @param includeProcessStarts <code>true</code> if process starts should be included in this query.
     * @return this builder instance for method chaining.
     */
    public Builder includeProcessStarts(boolean includeProcessStarts) {
      query.includeProcessStarts = includeProcessStarts;
      return this;
    }

    
    /**
     * @return the configured InvolvedCasesByRoleQuery 
     */
    public InvolvedCasesByRoleQuery build() {
      // This returns the same instance every time. Setters called after build() change queries
      // that were already handed out.
      return query;
    }
  }
}
