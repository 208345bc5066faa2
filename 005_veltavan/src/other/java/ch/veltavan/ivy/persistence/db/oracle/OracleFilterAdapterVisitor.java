/*
 * Rewrites filter comparisons against an empty string so they match how Oracle stores strings,
 * then hands each relation to the shared clob converter. visitBinaryRelation spots a column
 * compared with an empty constant and asks the service whether that column's table column uses
 * empty-to-null conversion. If it does, the comparison becomes an IS or IS NOT NULL test. If not,
 * the constant becomes a single space, the value setString stores for a blank string.
 */
package ch.veltavan.ivy.persistence.db.oracle;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.ivy.persistence.internal.db.EqualToLikeClobOperatorConverter;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class OracleFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
  private final DatabasePersistencyServiceOracle database;
  private final List<PersistencyAtomToSql.Alias> aliases;
  private final EqualToLikeClobOperatorConverter converter;

  OracleFilterAdapterVisitor(DatabasePersistencyServiceOracle database, List<PersistencyAtomToSql.Alias> aliases)
  {
    this.database = database;
    this.aliases = aliases;
    this.converter = new EqualToLikeClobOperatorConverter(database, aliases);
  }

  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    // Only a column on the left and a string constant on the right is rewritten; a constant on the
    // left is left as is.
    if (rel.firstTerm() instanceof ColumnName columnName)
    {
      if (rel.secondTerm() instanceof StringConstant constant)
      {
        if (StringUtils.isEmpty(constant.getValue()))
        {
          rel = convertEmptyString(columnName, rel);
        }
      }
    }

    // Every relation, rewritten or not, still goes through the converter.
    return converter.convert(rel);
  }

  private BinaryRelation convertEmptyString(ColumnName columnName, BinaryRelation rel)
  {
    if (usesConvertEmptyStringToNull(columnName))
    {
      return convertComparisonToIsOperator(rel);
    }
    else
    {
      return new BinaryRelation(rel.firstTerm(), rel.operator(), new StringConstant(" "));
    }
  }

  /**
   * This is false when the service finds no table column for the name and aliases, so such columns
   * fall back to the single-space comparison.
   */
  private boolean usesConvertEmptyStringToNull(ColumnName columnName)
  {
    return database.getTableColumn(columnName, aliases)
            .filter(TableColumn::convertEmptyStringToNull)
            .isPresent();
  }

  /**
   * For example, col = '' becomes col IS NULL and col <> '' becomes col IS NOT NULL; any other
   * operator, such as less-than, is returned unchanged.
   */
  private static BinaryRelation convertComparisonToIsOperator(BinaryRelation rel)
  {
    var operator = rel.operator();
    if (operator == RelationalOperator.EQUAL
            || operator == RelationalOperator.EQUAL_IGNORE_CASE
            || operator == RelationalOperator.LIKE
            || operator == RelationalOperator.LIKE_IGNORE_CASE)
    {
      return new BinaryRelation(rel.firstTerm(), RelationalOperator.IS, NULL.getSingleton());
    }
    else if (operator == RelationalOperator.UNEQUAL
            || operator == RelationalOperator.UNEQUAL_IGNORE_CASE
            || operator == RelationalOperator.NOT_LIKE
            || operator == RelationalOperator.NOT_LIKE_IGNORE_CASE)
    {
      return new BinaryRelation(rel.firstTerm(), RelationalOperator.IS_NOT, NULL.getSingleton());
    }
    else
    {
      return rel;
    }
  }

}
