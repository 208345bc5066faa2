/*
 * Adapts filter relations for Oracle. A column compared with an empty or null string constant
 * becomes an IS NULL or IS NOT NULL test, because Oracle stores '' as NULL and a comparison with
 * '' matches no row. Every other relation is handed to EqualToLikeClobOperatorConverter, which is
 * built from the service and the aliases.
 */
package ch.veltavan.ivy.persistence.db.oracle;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.ivy.persistence.internal.db.EqualToLikeClobOperatorConverter;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class OracleFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
  private final EqualToLikeClobOperatorConverter converter;

  OracleFilterAdapterVisitor(DatabasePersistencyServiceOracle database, List<PersistencyAtomToSql.Alias> aliases)
  {
    converter = new EqualToLikeClobOperatorConverter(database, aliases);
  }

  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    // Only column-on-the-left, string-constant-on-the-right relations qualify, e.g. name = ''
    // becomes name IS NULL.
    if (rel.firstTerm() instanceof ColumnName && rel.secondTerm() instanceof StringConstant)
    {
      String value = ((StringConstant) rel.secondTerm()).getValue();
      if (StringUtils.isEmpty(value))
      {
        return convertEqualToIsOperator(rel);
      }
    }
    return converter.convert(rel);
  }

  /**
   * EQUAL and EQUAL_IGNORE_CASE map to IS NULL, and UNEQUAL and UNEQUAL_IGNORE_CASE map to IS NOT
   * NULL. Any other operator returns the relation unchanged, without passing through the CLOB
   * converter.
   */
  private static BooleanExpression convertEqualToIsOperator(BinaryRelation rel)
  {
    RelationalOperator operator = rel.operator();
    if (operator == RelationalOperator.EQUAL || operator == RelationalOperator.EQUAL_IGNORE_CASE)
    {
      return new BinaryRelation(rel.firstTerm(), RelationalOperator.IS, NULL.getSingleton());
    }
    else if (operator == RelationalOperator.UNEQUAL || operator == RelationalOperator.UNEQUAL_IGNORE_CASE)
    {
      return new BinaryRelation(rel.firstTerm(), RelationalOperator.IS_NOT, NULL.getSingleton());
    }
    else
    {
      return rel;
    }
  }
}
