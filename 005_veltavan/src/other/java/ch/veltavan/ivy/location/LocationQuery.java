package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Filters are combined with each other. Sort keys apply in the order they are chosen.
 */
@PublicAPI
public interface LocationQuery
{
  /**
   * Queries the given type. Value could contain wildcards <b>%</b> as SQL wildcards.
   */
  @PublicAPI
  public LocationQuery type(String type);
  
  /**
   * Queries the given name. Value could contain wildcards <b>%</b> as SQL wildcards.
   */
  @PublicAPI
  public LocationQuery name(String name);
  
  /**
   * Queries the given address. Value could contain wildcards <b>%</b> as SQL wildcards.
   */
  @PublicAPI
  public LocationQuery address(String address);
  
  /**
   * Queries the given note. Value could contain wildcards <b>%</b> as SQL wildcards.
   */
  @PublicAPI
  public LocationQuery note(String note);
  
  /**
   * Query only locations that are nearby the given position and the given distance.
   */
  @PublicAPI
  public LocationQuery nearby(GeoPosition position, Distance distance);
  
  /**
   * Each call returns a new order object, but every key chosen through it is added to this query.
   */
  @PublicAPI
  public LocationOrder orderBy();
  
  /**
   * Execute this query and get the first result in the created order.
   * @return first result.
   */
  @PublicAPI
  public ILocation findFirst();
  
  /**
   * Executes the query and finds the last (latest) inserted position.
   * @return find last inserted {@link ILocation}, <code>null</code> if nothing was found.
   */
  @PublicAPI
  public ILocation findLatest();
  
  /**
   * Execute this query and get all result in the created order.
   * @return all results in created order.
   */
  @PublicAPI
  public List<ILocation> findAll();
  
  /**
   * A column counts as a sort key only once ascending or descending has been called on it.
   */
  @PublicAPI
  public static interface LocationOrder
  {
    @PublicAPI
    public OrderDirection timestamp();
    
    @PublicAPI
    public OrderDirection name();
    
    @PublicAPI
    public OrderDirection type();
    
    @PublicAPI
    public OrderDirection address();
    
    @PublicAPI
    public OrderDirection note();
    
    @PublicAPI
    public ILocation findFirst();
    
    @PublicAPI
    public List<ILocation> findAll();
    
    /**
     * Both methods register the key and return the order object, so further keys can be chained.
     */
    @PublicAPI
    static interface OrderDirection
    {
      @PublicAPI
      public LocationOrder ascending();
      
      @PublicAPI
      public LocationOrder descending();
    }
  }
}
