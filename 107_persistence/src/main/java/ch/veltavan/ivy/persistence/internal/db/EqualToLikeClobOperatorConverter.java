/*
 * Rewrites a binary relation into the matching LIKE or NOT LIKE form when its left term is a
 * column, its right term is a string constant, its operator is one of the four equality or
 * inequality operators, and the column's table metadata reports type CLOB. The column's table name
 * may be a query alias, so it is first resolved through the alias list given at construction.
 * Every relation that fails any of these checks is returned unchanged, so convert can be applied
 * to all relations of a query.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class EqualToLikeClobOperatorConverter
{
  /**
   * Keys are compared by reference (==), so a relation's operator matches only if it is the same
   * instance as one of these constants.
   */
  private static final Map<RelationalOperator, RelationalOperator> OPERATOR_MAPPING = new IdentityHashMap<>();
  static
  {
    OPERATOR_MAPPING.put(RelationalOperator.EQUAL, RelationalOperator.LIKE);
    OPERATOR_MAPPING.put(RelationalOperator.EQUAL_IGNORE_CASE, RelationalOperator.LIKE_IGNORE_CASE);
    
    OPERATOR_MAPPING.put(RelationalOperator.UNEQUAL, RelationalOperator.NOT_LIKE);
    OPERATOR_MAPPING.put(RelationalOperator.UNEQUAL_IGNORE_CASE, RelationalOperator.NOT_LIKE_IGNORE_CASE);
  }
  
  private final DatabasePersistencyService database;
  private final List<PersistencyAtomToSql.Alias> aliases;
  
  public EqualToLikeClobOperatorConverter(DatabasePersistencyService database, List<PersistencyAtomToSql.Alias> aliases)
  {
    this.database = database;
    this.aliases = aliases;
  }
  
  public BooleanExpression convert(BinaryRelation rel)
  {
    if (isEqualOperationOnClobColumn(rel))
    {
      return convertEqualToLikeOperator(rel);
    }
    return rel;
  }
  
  private boolean isEqualOperationOnClobColumn(BinaryRelation rel)
  {
    // The instanceof and operator checks run before isClobColumn, so table metadata is looked up
    // only for candidates and the cast is safe; a relation written the other way round, constant
    // before column, is never converted.
    if (rel.firstTerm() instanceof ColumnName 
            && rel.secondTerm() instanceof StringConstant 
            && OPERATOR_MAPPING.containsKey(rel.operator()) 
            && isClobColumn((ColumnName)rel.firstTerm()))
    {
      return true;
    }
    return false;
  }
  
  private boolean isClobColumn(ColumnName columnName)
  {
    String tableName = getRealTableName(columnName);
    // An unknown table or a missing column gives an empty Optional and therefore false, leaving
    // the relation with its original operator.
    return database.getTable(tableName)
            .flatMap(table -> table.getColumn(columnName))
            .filter(column -> column.getType() == TableColumn.Type.CLOB)
            .isPresent();
  }
  
  private String getRealTableName(ColumnName column)
  {
    // With an alias "t" for table CASE, a column t.NAME resolves to CASE; if no alias matches, the
    // column's own table name is used, and if several match, findAny picks one of them.
    return aliases.stream()
            .filter(alias -> Objects.equals(alias.alias, column.getTableName()))
            .map(alias -> alias.tableName)
            .findAny()
            .orElseGet(() -> column.getTableName());
  }

  private static BooleanExpression convertEqualToLikeOperator(BinaryRelation rel)
  {
    RelationalOperator mappedOperator = OPERATOR_MAPPING.get(rel.operator());
    // The terms are reused and only the operator is swapped, e.g. NAME UNEQUAL_IGNORE_CASE 'x'
    // becomes NAME NOT_LIKE_IGNORE_CASE 'x'.
    return new BinaryRelation(rel.firstTerm(), mappedOperator, rel.secondTerm());
  }
}
