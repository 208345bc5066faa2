/*
 * Checks that LeftJoinAndFilterQueryOptimizer turns a left join into an inner join when the filter
 * needs the joined table, without moving it behind the join that depends on it.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.and;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.List;

import org.junit.jupiter.api.Test;

class LeftJoinAndFilterQueryOptimizerTest
{
  @Test
  void optimizedJoinKeepsItsPlaceBeforeAJoinThatUsesIt()
  {
    // The equality on CASE.State cannot hold for a row where the CASE join found nothing.
    var query = PersistentQuery.newBuilder()
            .leftJoin(new ColumnName("TASK", "CaseId"), new ColumnName("CASE", "CaseId"))
            .leftJoin(new ColumnName("CASE", "CreatorId"), new ColumnName("USER", "UserId"))
            .equal(new ColumnName("CASE", "State"), 1)
            .toQuery();

    var optimized = LeftJoinAndFilterQueryOptimizer.instance().optimize(query);

    // The USER join reads CASE.CreatorId, so CASE must stay first.
    assertEquals(List.of("CASE", "USER"),
            optimized.getJoinStatements().stream().map(Join::getJoinTableName).toList());
    assertEquals(Join.JOIN_MODE.INNER_JOIN, optimized.getJoinStatements().get(0).getMode());
  }
}
