/*
 * Checks that LeftJoinAndNullFilterQueryOptimizer rewrites a left join combined with an IS NULL
 * filter on the joined table into a NOT IN subquery. The left side of NOT IN must be the outer
 * column even when the ON condition names the joined column first.
 */
package ch.veltavan.ivy.persistence.db.optimize.leftjoin.andnull;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import org.junit.jupiter.api.Test;

class LeftJoinAndNullFilterQueryOptimizerTest
{
  private static final ColumnName OUTER_VAL2 = new ColumnName("TABLE1", "val2");
  private static final ColumnName JOINED_VAL1 = new ColumnName("a2", "val1");

  @Test
  void notInComparesOuterColumnWhenJoinedColumnIsWrittenFirst()
  {
    // The joined column a2.val1 is the first term of the equality and the outer TABLE1.val2 the
    // second; a constant condition on a2.val4 is ANDed in.
    var on = new And(new BinaryRelation(JOINED_VAL1, RelationalOperator.EQUAL, OUTER_VAL2),
            new BinaryRelation(new ColumnName("a2", "val4"), RelationalOperator.EQUAL, new NumericConstant(1)));
    // The IS NULL test on a column of the joined table is the filter the optimizer rewrites.
    var query = PersistentQuery.newBuilder()
            .leftJoin("TABLE2", on, "a2")
            .filter(new BinaryRelation(new ColumnName("a2", "val3"), RelationalOperator.IS, NULL.getSingleton()))
            .toQuery();

    var optimized = LeftJoinAndNullFilterQueryOptimizer.instance().optimize(query);

    // The join is gone, and the filter alone carries the condition.
    assertTrue(optimized.getJoinStatements().isEmpty());
    var notIn = (BinaryRelation) optimized.getFilter();
    assertEquals(RelationalOperator.NOT_IN, notIn.operator());
    // TABLE1.val2 is tested against the subquery, which returns a2.val1.
    assertEquals(OUTER_VAL2, notIn.firstTerm());
    var subQuery = ((PersistentSubQuery) notIn.secondTerm()).toQuery();
    assertEquals(JOINED_VAL1, subQuery.getResultColumns().getFirst().columnName());
  }
}
