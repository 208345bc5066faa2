/*
 * Subclasses LocationQuery so that find records each PersistentQuery instead of running it, then
 * compares the order-by columns that findLatest and findFirst pass on. The ascending name order is
 * set once, before both calls. findLatest must put timestamp ahead of that order and add it only
 * once. The later findFirst must see only name, so findLatest's extra ordering must not stay in
 * the query.
 */
package ch.veltavan.ivy.location;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocationQueryTest
{
  @Test
  void findLatestOrdersByTimestampFirstAndOnlyOnce()
  {
    var query = new RecordingQuery();
    // Set before either find, so both calls start from the same name order.
    query.orderBy().name().ascending();

    query.findLatest();
    query.findFirst();

    // Queries are recorded in call order: index 0 comes from findLatest and index 1 from
    // findFirst.
    assertEquals(List.of("timestamp", "name"), orderColumns(query.queries.get(0)));
    assertEquals(List.of("name"), orderColumns(query.queries.get(1)));
  }

  private static List<String> orderColumns(PersistentQuery query)
  {
    // Turns each order entry into its column's name, so the orders compare as plain lists of
    // strings.
    return query.getOrderBy().stream().map(FieldOrder::field).map(ColumnName::getName).toList();
  }

  /**
   * Records every query passed to find and supplies fixed column names, so no database is needed.
   */
  private static class RecordingQuery extends LocationQuery
  {
    private final List<PersistentQuery> queries = new ArrayList<>();

    @Override
    protected IQueryResult<ILocation> find(PersistentQuery query)
    {
      queries.add(query);
      // An empty result, so the find methods get no rows back.
      return new QueryResult<>(0, 0, List.of());
    }

    @Override
    protected ColumnName getTimestampColumn()
    {
      return new ColumnName("timestamp");
    }

    @Override
    protected ColumnName getTypeColumn()
    {
      return new ColumnName("type");
    }

    @Override
    protected ColumnName getNameColumn()
    {
      return new ColumnName("name");
    }

    @Override
    protected ColumnName getAddressColumn()
    {
      return new ColumnName("address");
    }

    @Override
    protected ColumnName getNoteColumn()
    {
      return new ColumnName("note");
    }
  }
}
