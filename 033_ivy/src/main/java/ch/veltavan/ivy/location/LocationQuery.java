package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Query for {@link ILocation} instances.
 * <p/>
 * Usage example:<br>
 * <code>
 * <pre>
 * List<ILocation> result = Locations.query().name("TheOffice%").orderBy().timestamp().ascending().findAll();
 * </pre>
 * </code>
 */
@PublicAPI
public abstract class LocationQuery
{

  /**
   * Each criterion stays null until its setter is called, and a null criterion adds no filter.
   * With none set, the query returns every location.
   */
  private String type;
  private String name;
  private String note;
  private String address;
  private GeoPosition nearbyPosition;
  private Distance nearbyDistance;
  /**
   * Filled by OrderDirection.ascending() or descending() in call order. buildQuery() passes the
   * entries to the builder in that same order.
   */
  private final List<LocationOrder.OrderDirection> orders = new ArrayList<>();

  protected abstract IQueryResult<ILocation> find(PersistentQuery query);

  protected abstract ColumnName getTimestampColumn();

  protected abstract ColumnName getTypeColumn();

  protected abstract ColumnName getNameColumn();

  protected abstract ColumnName getAddressColumn();

  protected abstract ColumnName getNoteColumn();

  /**
   * Prepares this query to search for the described {@link ILocation#getType() type}.
   * 
   * @param type
   *          of the searched location
   * @return this query to chain or execute it
   */
  @PublicAPI
  public LocationQuery type(String type)
  {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    return this;
  }

  /**
   * Prepares this query to search for the described {@link ILocation#getName() name}. % signs are interpreted as a
   * jokers and a search is performed for all location name that fit into the given text.
   * 
   * @param name
   *          of the searched location, might container % jokers.
   * @return this query to chain or execute it
   */
  @PublicAPI
  public LocationQuery name(String name)
  {
    API.checkParameterNotNull(name, "name");
    this.name = name;
    return this;
  }

  /**
   * Prepares this query to search for the described {@link ILocation#getAddress() address}
   * 
   * @param address
   *          of the searched location
   * @return this query to chain or execute it
   */
  @PublicAPI
  public LocationQuery address(String address)
  {
    API.checkParameterNotNull(address, "address");
    this.address = address;
    return this;
  }

  /**
   * Prepares this query to search for the described {@link ILocation#getNote() note}. % signs are interpreted as a
   * jokers and a search is performed for all location notes that fit into the given text.
   * 
   * @param note
   *          of the searched location, might container % jokers
   * @return this query to chain or execute it
   */
  @PublicAPI
  public LocationQuery note(String note)
  {
    API.checkParameterNotNull(note, "note");
    this.note = note;
    return this;
  }

  /**
   * Prepares this query to search for all locations nearby the given <code>position</code> with the given
   * <code>distance</code>.
   * 
   * <pre>
   * searchfor ILocation l in Locations.query().nearby(searchPoint, radius);
   * </pre>
   * 
   * @param position
   *          the center of the circle describing the search area
   * @param distance
   *          the radius of the circle send to search
   * @return this query to chain or execute it
   */
  @PublicAPI
  public LocationQuery nearby(GeoPosition position, Distance distance)
  {
    API.checkParameterNotNull(position, "position");
    API.checkParameterNotNull(distance, "distance");
    this.nearbyPosition = position;
    this.nearbyDistance = distance;
    return this;
  }

  /**
   * Order the result of this query by defined fields.
   *
   * @return the ordering to chain or execute it
   */
  @PublicAPI
  public LocationOrder orderBy()
  {
    // Each call returns a new LocationOrder, but all of them append to the same orders list of
    // this query.
    return new LocationOrder();
  }

  /**
   * finds a first {@link ILocation} which matches the criteria of this query. If more {@link ILocation} match, the
   * first of it is returned.
   *
   * @return a {@link ILocation} entity or null, if no result was found
   */
  @PublicAPI
  public ILocation findFirst()
  {
    // Nearby filtering has already run at this point, so the first element is the first location
    // inside the radius, not the first database row.
    return find().getFirst().orElse(null);
  }

  /**
   * finds the latest {@link ILocation} which matches the criteria of this query.
   * 
   * @return a {@link ILocation} entity or null, if no result was found
   */
  @PublicAPI
  public ILocation findLatest()
  {
    // Puts a descending timestamp order before any orders already set, for this find only.
    int count = orders.size();
    orderBy().timestamp().descending();
    orders.add(0, orders.remove(count));
    try
    {
      return findFirst();
    }
    finally
    {
      orders.remove(0);
    }
  }

  /**
   * Finds all {@link ILocation} fullfilling the given criteria
   * 
   * @return a list of results which might be empty, but never null
   */
  @PublicAPI
  public List<ILocation> findAll()
  {
    return find().getResultList();
  }

  /**
   * Runs the database query first, then applies the radius filter in memory if nearby() was
   * called.
   */
  private IQueryResult<ILocation> find()
  {
    PersistentQuery query = buildQuery();
    IQueryResult<ILocation> all = find(query);
    // nearby() always sets position and distance together, so checking the position alone is
    // enough.
    if (nearbyPosition == null)
    {
      return all;
    }
    return filterNearby(all);
  }

  /**
   * Criteria are added in a fixed order (type, name, address, note), followed by the orders in the
   * order they were registered.
   */
  private PersistentQuery buildQuery()
  {
    PersistentQuery.Builder builder = PersistentQuery.newBuilder();
    if (type != null)
    {
      addFilter(builder, getTypeColumn(), type);
    }
    if (name != null)
    {
      addFilter(builder, getNameColumn(), name);
    }
    if (address != null)
    {
      addFilter(builder, getAddressColumn(), address);
    }
    if (note != null)
    {
      addFilter(builder, getNoteColumn(), note);
    }
    for (LocationOrder.OrderDirection order : orders)
    {
      if (order.ascending)
      {
        builder = builder.orderByAsc(order.column);
      }
      else
      {
        builder = builder.orderByDesc(order.column);
      }
    }
    return builder.toQuery();
  }

  private void addFilter(PersistentQuery.Builder builder, ColumnName column, String value)
  {
    // A value containing % becomes a LIKE match, anything else an exact match. This applies to
    // type and address as well, not only to name and note.
    if (value.contains("%"))
    {
      builder.like(column, value);
    }
    else
    {
      builder.equal(column, value);
    }
  }

  private void addOrder(LocationOrder.OrderDirection order)
  {
    orders.add(order);
  }

  /**
   * Reads every row of the unfiltered result, because the radius is not part of the built query.
   * The kept locations stay in their original order.
   */
  private IQueryResult<ILocation> filterNearby(IQueryResult<ILocation> all)
  {
    List<ILocation> nearbys = new ArrayList<>();
    for (ILocation location : all.getResultList())
    {
      GeoPosition position = location.getPosition();
      if (position.isNearby(nearbyPosition, nearbyDistance))
      {
        nearbys.add(location);
      }
    }
    // The result is rebuilt from the kept locations only, so its size is the filtered count.
    return new QueryResult<>(0, nearbys.size(), nearbys);
  }

  /**
   * Ordering of ILocations
   */
  @PublicAPI
  public class LocationOrder
  {

    /**
     * Order the result by {@link ILocation#getTimestamp() timestamp}.
     *
     * @return the direction to order by
     */
    @PublicAPI
    public OrderDirection timestamp()
    {
      return new OrderDirection(getTimestampColumn());
    }

    /**
     * Order the result by {@link ILocation#getName() name}.
     *
     * @return the direction to order by
     */
    @PublicAPI
    public OrderDirection name()
    {
      return new OrderDirection(getNameColumn());
    }

    /**
     * Order the result by {@link ILocation#getType() type}.
     *
     * @return the direction to order by
     */
    @PublicAPI
    public OrderDirection type()
    {
      return new OrderDirection(getTypeColumn());
    }

    /**
     * Order the result by {@link ILocation#getAddress() address}.
     *
     * @return the direction to order by
     */
    @PublicAPI
    public OrderDirection address()
    {
      return new OrderDirection(getAddressColumn());
    }

    /**
     * Order the result by {@link ILocation#getNote() note}.
     *
     * @return the direction to order by
     */
    @PublicAPI
    public OrderDirection note()
    {
      return new OrderDirection(getNoteColumn());
    }

    /**
     * finds the first {@link ILocation} which matches the criteria of this query.
     * 
     * @return a {@link ILocation} entity or null, if no result was found
     */
    @PublicAPI
    public ILocation findFirst()
    {
      return LocationQuery.this.findFirst();
    }

    /**
     * Finds all {@link ILocation} fullfilling the given criteria in sorted order
     * 
     * @return a list of query results which might be empty, but never null
     */
    @PublicAPI
    public List<ILocation> findAll()
    {
      return LocationQuery.this.findAll();
    }

    /**
     * Direction of order by
     */
    @PublicAPI
    public class OrderDirection
    {
      /**
       * Defaults to ascending, but nothing reaches the query until ascending() or descending() is
       * called.
       */
      private boolean ascending = true;
      private final ColumnName column;

      private OrderDirection(ColumnName column)
      {
        this.column = column;
      }

      /**
       * Set order direction ascending and return the ordering to chain or execute it
       *
       * @return the ordering to chain or execute it
       */
      @PublicAPI
      public LocationOrder ascending()
      {
        this.ascending = true;
        // Registers this direction on the enclosing query. Every call appends another entry, even
        // for a column that is already ordered.
        addOrder(this);
        return LocationOrder.this;
      }

      /**
       * Set order direction descending and return the ordering to chain or execute it
       *
       * @return the ordering to chain or execute it
       */
      @PublicAPI
      public LocationOrder descending()
      {
        this.ascending = false;
        addOrder(this);
        return LocationOrder.this;
      }
    }

  }

}
