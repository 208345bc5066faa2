/*
 * Rewrites LIKE-family filter relations for HSQLDB by wrapping a column first term in a CONVERT
 * call with a VARCHAR(2000) argument, leaving every other relation unchanged.
 */
package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.db.sql.AggregateFunction;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;

public class HsqldbSqlFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
    @Override
    public BooleanExpression visitBinaryRelation(BinaryRelation rel)
    {
        // The four LIKE cases share one branch; other operators fall out of the switch and the
        // relation is returned as is.
        switch(rel.operator())
        {
            case LIKE:
            case LIKE_IGNORE_CASE:
            case NOT_LIKE:
            case NOT_LIKE_IGNORE_CASE:
                // Only a ColumnName first term is wrapped; literals or other terms are left
                // untouched.
                if (rel.firstTerm() instanceof ColumnName)
                {
                    ColumnName col = (ColumnName)rel.firstTerm();
                    // The new relation keeps the operator and second term; the column becomes an
                    // AggregateFunction named CONVERT with the suffix ", VARCHAR(2000)".
                    rel = new BinaryRelation(
                                new AggregateFunction(
                                            "CONVERT",
                                            ", VARCHAR(2000)",
                                            col                                                     
                                    ),
                                rel.operator(),
                                rel.secondTerm()
                            );
                }
        }
        return rel;
    }
}
