/*
 * Combines two left-join optimizers into one stateless singleton. A query goes through the
 * AND-filter optimizer first and then the AND-null-filter optimizer, and each step receives the
 * previous step's result.
 */
package ch.veltavan.ivy.persistence.db.optimize;

import ch.veltavan.ivy.persistence.db.optimize.leftjoin.and.LeftJoinAndFilterQueryOptimizer;
import ch.veltavan.ivy.persistence.db.optimize.leftjoin.andnull.LeftJoinAndNullFilterQueryOptimizer;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

public class LeftJoinQueryOptimizer implements QueryOptimizer
{
  private static final QueryOptimizer INSTANCE = new LeftJoinQueryOptimizer();

  /**
   * Private constructor, so the shared INSTANCE is the only object.
   */
  private LeftJoinQueryOptimizer()
  {}

  public static QueryOptimizer instance()
  {
    return INSTANCE;
  }

  @Override
  public PersistentQuery optimize(PersistentQuery query)
  {
    query = LeftJoinAndFilterQueryOptimizer.instance().optimize(query);
    // Runs on the first optimizer's output, so swapping the two calls changes what this step sees.
    query = LeftJoinAndNullFilterQueryOptimizer.instance().optimize(query);
    return query;
  }
}
