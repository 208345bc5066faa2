/*
 * Filter visitor for SQL Server that hands each binary relation to an
 * EqualToLikeClobOperatorConverter; all other expression kinds go through the inherited visitor
 * logic.
 */
package ch.veltavan.ivy.persistence.db.mssql;

import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.ivy.persistence.internal.db.EqualToLikeClobOperatorConverter;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.List;

final class MsSqlServerFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
  private final EqualToLikeClobOperatorConverter converter;

  public MsSqlServerFilterAdapterVisitor(DatabasePersistencyServiceMsSqlServer database,
          List<PersistencyAtomToSql.Alias> aliases)
  {
    // One converter per visitor, built with the aliases of the query whose filter is being
    // adapted.
    converter =  new EqualToLikeClobOperatorConverter(database, aliases);
  }

  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    return converter.convert(rel);
  }
}
