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

/**
 * Replaces {@code =} operator with {@code LIKE} operator (and the same for inverted and case-insensitive versions)
 * when the LHS of the operation is a CLOB column and the RHS is a string constant.
 */
public final class EqualToLikeClobOperatorConverter {

  private final List<PersistencyAtomToSql.Alias> aliases;
  private final DatabasePersistencyService database;

  /**
   * Keyed by identity, so only the exact RelationalOperator instances listed here are found. Only
   * these four equality operators are converted; any other operator leaves the relation unchanged.
   */
  private static final Map<RelationalOperator, RelationalOperator> OPERATOR_MAPPING;
  static {
    OPERATOR_MAPPING = new IdentityHashMap<>();
    OPERATOR_MAPPING.put(RelationalOperator.EQUAL, RelationalOperator.LIKE);
    OPERATOR_MAPPING.put(RelationalOperator.EQUAL_IGNORE_CASE, RelationalOperator.LIKE_IGNORE_CASE);
    OPERATOR_MAPPING.put(RelationalOperator.UNEQUAL, RelationalOperator.NOT_LIKE);
    OPERATOR_MAPPING.put(RelationalOperator.UNEQUAL_IGNORE_CASE, RelationalOperator.NOT_LIKE_IGNORE_CASE);
  }

  public EqualToLikeClobOperatorConverter(DatabasePersistencyService database, List<PersistencyAtomToSql.Alias> aliases) {
    this.database = database;
    this.aliases = aliases;
  }

  /**
   * @param rel a binary relation which might be (but not necessarily) transformed
   * @return {@link BinaryRelation} converted to {@code LIKE} or the input expression unmodified
   */
  public BooleanExpression convert(BinaryRelation rel) {
    if (isEqualOperationOnClobColumn(rel)) {
      return convertEqualToLikeOperator(rel);
    }
    return rel;
  }

  private boolean isEqualOperationOnClobColumn(BinaryRelation rel) {
    // The instanceof checks come before the cast in isClobColumn. The column check runs last
    // because it is the only one that asks the database service.
    if (rel.firstTerm() instanceof ColumnName
        && rel.secondTerm() instanceof StringConstant
        && OPERATOR_MAPPING.containsKey(rel.operator())
        && isClobColumn((ColumnName) rel.firstTerm()))
    {
      return true;
    }
    return false;
  }

  private boolean isClobColumn(ColumnName columnName) {
    // A column that cannot be resolved through the aliases gives an empty result and counts as
    // non-CLOB, so the relation stays as it is.
    var column = database.getTableColumn(columnName, aliases);
    return column.filter(c -> c.getType() == TableColumn.Type.CLOB).isPresent();
  }

  private static BooleanExpression convertEqualToLikeOperator(BinaryRelation rel) {
    final RelationalOperator mappedOperator = OPERATOR_MAPPING.get(rel.operator());
    // Builds a new relation and leaves the input untouched. Both terms are reused as they are;
    // only the operator changes.
    return new BinaryRelation(rel.firstTerm(), mappedOperator, rel.secondTerm());
  }
}
