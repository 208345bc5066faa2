/*
 * Converts a one-entry OrderBy list to JSON and back with JOrderBy and checks the column name and
 * the direction.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;

import java.util.List;

import org.junit.jupiter.api.Test;

class JOrderByTest
{
  @Test
  void ascendingColumnWithSpaceSurvivesRoundTrip()
  {
    var adapter = new JOrderBy();

    // The OrderBy is built from the column alone, and a space sits inside that column name; the
    // assertions expect both the name and ASCENDING back.
    List<OrderBy> back = adapter.toValue(adapter.toJson(List.of(new OrderBy("first name"))).orElseThrow()).orElseThrow();

    assertEquals("first name", back.get(0).getColumn());
    assertEquals(OrderBy.Direction.ASCENDING, back.get(0).getDirection());
  }
}
