/*
 * When a binary relation is visited, this adapter checks both of its terms and sends each
 * sub-query term, turned back into a query, to a shared query visitor. That visitor then also
 * reaches queries nested inside the relation. Every other kind of term is ignored. The method
 * returns null because the adapter's result type is Void.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.ExpressionVisitorAdapter;
import ch.veltavan.logicalexpression.Term;

class ExpressionVisitorForJoin extends ExpressionVisitorAdapter<Void>
{
  /**
   * Shared with the caller, so each nested query reports into the same visitor state.
   */
  private final PersistentQueryVisitor visitor;

  ExpressionVisitorForJoin(PersistentQueryVisitor visitor)
  {
    this.visitor = visitor;
  }
  
  @Override
  public Void visitBinaryRelation(BinaryRelation rel)
  {
    // Both sides are checked, because a sub-query may sit on either side of the relation.
    term(rel.firstTerm());
    term(rel.secondTerm());
    return null;
  }
  
  private void term(Term term)
  {
    // Plain columns and constants fall through here unchanged; only PersistentSubQuery terms lead
    // to further visiting.
    if (term instanceof PersistentSubQuery)
    {
      PersistentSubQuery subQuery = (PersistentSubQuery) term;
      PersistentQuery query = subQuery.toQuery();
      query.acceptVisitor(visitor);
    }
  }
}
