/*
 * Checks PersistentQuerySerializer both ways: a query with conditions, a join, a value order and a
 * count survives writing to JSON and reading back. JSON that names a class not allowed for a value
 * is refused.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.ValueOrder;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class PersistentQuerySerializerTest
{
  private static final ColumnName ID = new ColumnName("T", "Id");
  private static final ColumnName NAME = new ColumnName("T", "Name");

  @Test
  void queryReadsBackAsWritten()
  {
    var builder = PersistentQuery.newBuilder();
    // Values of type String, int, Date, Timestamp, a list of ints and a null test, joined by and
    // and or, so each kind of value passes through the JSON.
    builder.equal(NAME, "x").and().greaterThan(ID, 5).or().lowerThan(ID, new Date(1000)).and().in(ID, 1, 2, 3)
            .and().lowerThan(NAME, new Timestamp(2000)).and().isNull(NAME);
    builder.innerJoin(ID, new ColumnName("J", "TId"));
    builder.orderBy(FieldOrder.column(NAME).descending().values(ValueOrder.of(3L, 4L)).toFieldOrder());
    builder.addCount("cnt");
    PersistentQuery query = builder.toQuery();

    String json = PersistentQuerySerializer.asJson(query);

    // Write, read and write again must give the same text.
    assertEquals(json, PersistentQuerySerializer.asJson(PersistentQuerySerializer.fromJson(json)));
  }

  @Test
  void foreignClassNameIsRefused()
  {
    var builder = PersistentQuery.newBuilder();
    builder.orderBy(FieldOrder.column(NAME).values(ValueOrder.of("a")).toFieldOrder());
    // The plain value a is replaced by an array of class name and value that names StringBuilder.
    String json = PersistentQuerySerializer.asJson(builder.toQuery())
            .replace("\"a\"", "[ \"java.lang.StringBuilder\", \"a\" ]");

    // Reading must fail instead of building a value of that class.
    assertThrows(IllegalArgumentException.class, () -> PersistentQuerySerializer.fromJson(json));
  }
}
