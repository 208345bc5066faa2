/*
 * Builds and runs location queries. The filter setters store values in fields, and orderBy objects
 * append sort keys to a shared list. findFirst, findLatest and findAll then turn that state into a
 * PersistentQuery and pass it to the subclass's find(query). If a nearby area was set, the results
 * are filtered in memory afterwards. Subclasses supply the lookup and the column for each
 * attribute. State stays on the instance, so later finds reuse every filter and order set earlier.
 */
package ch.veltavan.ivy.location.impl;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.location.Distance;
import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLocationQuery implements LocationQuery
{
  /**
   * Null means no filter on that column. A non-null value becomes an equal or like filter in
   * buildQuery.
   */
  private String type;
  private String name;
  private String note;
  private String address;
  /**
   * nearby sets this together with nearbyDistance; find checks only this field to decide whether
   * to filter by distance.
   */
  private GeoPosition nearbyPosition;
  private Distance nearbyDistance;
  /**
   * Sort keys in the order they were chosen; the first entry is the primary key of the query.
   */
  private final List<LocationOrderImpl.OrderDirectionImpl> orders = new ArrayList<>();
  
  protected abstract IQueryResult<ILocation> find(PersistentQuery query);

  protected abstract ColumnName getTimestampColumn();
  protected abstract ColumnName getTypeColumn();
  protected abstract ColumnName getNameColumn();
  protected abstract ColumnName getAddressColumn();
  protected abstract ColumnName getNoteColumn();

  @Override
  public AbstractLocationQuery type(String type)
  {
    ch.veltavan.api.API.checkParameterNotNull(type, "type");
    this.type = type;
    return this;
  }

  @Override
  public AbstractLocationQuery name(String name)
  {
    ch.veltavan.api.API.checkParameterNotNull(name, "name");
    this.name = name;
    return this;
  }

  @Override
  public AbstractLocationQuery address(String address)
  {
    ch.veltavan.api.API.checkParameterNotNull(address, "address");
    this.address = address;
    return this;
  }

  @Override
  public AbstractLocationQuery note(String note)
  {
    ch.veltavan.api.API.checkParameterNotNull(note, "note");
    this.note = note;
    return this;
  }

  @Override
  public AbstractLocationQuery nearby(GeoPosition position, Distance distance)
  {
    ch.veltavan.api.API.checkParameterNotNull(position, "position");
    ch.veltavan.api.API.checkParameterNotNull(distance, "distance");
    this.nearbyPosition = position;
    this.nearbyDistance = distance;
    return this;
  }

  @Override
  public LocationOrder orderBy()
  {
    // Each call returns a new LocationOrderImpl, but all of them append to the same orders list.
    // So orderBy().name().ascending() followed by orderBy().timestamp().descending() sorts by name
    // first and then by timestamp.
    return new LocationOrderImpl();
  }

  @Override
  public ILocation findFirst()
  {
    return find().getFirst().orElse(null);
  }

  @Override
  public ILocation findLatest()
  {
    // Puts a descending timestamp key before any keys already chosen, for this find only.
    int count = orders.size();
    orderBy().timestamp().descending();
    // descending() appended the new key at index count, the old size; moving it to index 0 makes
    // it the primary sort key.
    orders.add(0, orders.remove(count));
    try
    {
      return findFirst();
    }
    finally
    {
      // This runs even if findFirst throws, so the caller's chosen orders are left as they were
      // before the call.
      orders.remove(0);
    }
  }

  @Override
  public List<ILocation> findAll()
  {
    return find().getResultList();
  }

  private IQueryResult<ILocation> find()
  {
    PersistentQuery query = buildQuery();
    IQueryResult<ILocation> all = find(query);
    // The nearby test is not part of the stored query: all rows matching the other filters are
    // fetched, and the distance check runs on them here.
    if (nearbyPosition == null)
    {
      return all;
    }
    else
    {
      return filterNearby(all);
    }
  }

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
    for (LocationOrderImpl.OrderDirectionImpl order : orders)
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
    // A value such as "Main%" becomes a like filter; "Main St" becomes an exact equal filter.
    if (value.contains("%"))
    {
      builder.like(column, value);
    }
    else
    {
      builder.equal(column, value);
    }
  }

  private void addOrder(LocationOrderImpl.OrderDirectionImpl order)
  {
    orders.add(order);
  }

  private IQueryResult<ILocation> filterNearby(IQueryResult<ILocation> all)
  {
    List<ILocation> nearbys = new ArrayList<>();
    for (ILocation location : all.getResultList())
    {
      if (location.getPosition().isNearby(nearbyPosition, nearbyDistance))
      {
        nearbys.add(location);
      }
    }
    // Wraps only the kept locations, so the result's size matches the filtered list, not the
    // fetched one.
    return new QueryResult<>(0, nearbys.size(), nearbys);
  }

  public class LocationOrderImpl implements LocationOrder
  {
    @Override
    public OrderDirection timestamp()
    {
      return new OrderDirectionImpl(getTimestampColumn());
    }

    @Override
    public OrderDirection name()
    {
      return new OrderDirectionImpl(getNameColumn());
    }

    @Override
    public OrderDirection type()
    {
      return new OrderDirectionImpl(getTypeColumn());
    }

    @Override
    public OrderDirection address()
    {
      return new OrderDirectionImpl(getAddressColumn());
    }

    @Override
    public OrderDirection note()
    {
      return new OrderDirectionImpl(getNoteColumn());
    }

    @Override
    public ILocation findFirst()
    {
      return AbstractLocationQuery.this.findFirst();
    }

    @Override
    public List<ILocation> findAll()
    {
      return AbstractLocationQuery.this.findAll();
    }

    public class OrderDirectionImpl implements OrderDirection
    {
      /**
       * Used only once ascending() or descending() sets it and adds this key to the orders list.
       */
      private boolean ascending = true;
      private final ColumnName column;

      private OrderDirectionImpl(ColumnName column)
      {
        this.column = column;
      }

      @Override
      public LocationOrder ascending()
      {
        ascending = true;
        // Each call appends this object again, so calling it twice adds two entries.
        addOrder(this);
        return LocationOrderImpl.this;
      }

      @Override
      public LocationOrder descending()
      {
        ascending = false;
        addOrder(this);
        return LocationOrderImpl.this;
      }
    }
  }
}
