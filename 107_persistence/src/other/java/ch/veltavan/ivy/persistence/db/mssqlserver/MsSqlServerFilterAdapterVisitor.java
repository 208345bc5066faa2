/*
 * Filter visitor for SQL Server that hands each binary relation to an
 * EqualToLikeClobOperatorConverter built from the service and the query's column aliases. All
 * other expression nodes follow AbstractFilterAdapterVisitor.
 */
package ch.veltavan.ivy.persistence.db.mssqlserver;

import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.ivy.persistence.internal.db.EqualToLikeClobOperatorConverter;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.List;

final class MsSqlServerFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
  private final EqualToLikeClobOperatorConverter converter;
  
  public MsSqlServerFilterAdapterVisitor(DatabasePersistencyServiceMsSqlServer db, List<PersistencyAtomToSql.Alias> aliases)
  {
    converter = new EqualToLikeClobOperatorConverter(db, aliases);
  }

  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    // The converter's result takes the place of the relation in the adapted filter.
    return converter.convert(rel);
  }
}
