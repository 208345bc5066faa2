/*
 * Renders logical-expression terms as SQL text and collects the values to bind. Each string,
 * numeric and date-time constant becomes a placeholder from the base visitParameter, and its value
 * is appended to parameterValues in visit order. That keeps the list order aligned with the
 * placeholders in the SQL. Column names go through two steps: the PARENT_KEY sentinel is replaced
 * by the configured column, then a registered alias replaces the table name. A PersistentSubQuery
 * is rendered by a nested QuerySqlBuilder, and its values are spliced in where the subquery
 * appears. parameterValues is never cleared, so reusing an instance keeps earlier values.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.db.sql.AtomToSql;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.Parameter;
import ch.veltavan.db.sql.SubQuery;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.logicalexpression.DateTimeConstant;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom {@link AtomToSql} implementation that adds support for table {@link Alias}es and
 * {@link PersistentSubQuery}.
 */
public class PersistencyAtomToSql extends AtomToSql {

  /**
   * Shared placeholder whose value is null; it only produces the placeholder text, while the real
   * value goes into parameterValues.
   */
  private static final Parameter PARAMETER = new Parameter(null);
  /**
   * Sentinel that visitColumnName compares by identity; a separately created
   * ColumnName("ParentKey") is not replaced.
   */
  public static final ColumnName PARENT_KEY = new ColumnName("ParentKey");

  /**
   * Keyed by table name; adding an alias for the same table again replaces the earlier one.
   */
  private final Map<String, String> tableAliases = new HashMap<>();
  private final List<Object> parameterValues = new ArrayList<>();
  private ColumnName parentKeyColumnName;
  private final Table table;
  private final DatabasePersistencyService database;

  public static class Alias {
    public final String tableName;
    public final String alias;

    public Alias(String tableName, String alias) {
      this.tableName = tableName;
      this.alias = alias;
    }
  }

  public PersistencyAtomToSql(ISqlQuoter sqlQuoter, Table table, DatabasePersistencyService database,
          boolean fullyQualifyColumns) {
    super(sqlQuoter, fullyQualifyColumns);
    this.table = table;
    this.database = database;
  }

  public void addAlias(String tableName, String alias) {
    tableAliases.put(tableName, alias);
  }

  public void addAliases(List<Alias> aliases) {
    for (Alias alias : aliases) {
      addAlias(alias.tableName, alias.alias);
    }
  }

  public void setParentKeyColumnName(ColumnName parentKeyColumnName) {
    this.parentKeyColumnName = parentKeyColumnName;
  }

  @Override
  public String visitColumnName(ColumnName col) {
    ColumnName columnName = col;
    if (columnName == PARENT_KEY) {
      // setParentKeyColumnName must run before any expression that uses PARENT_KEY is rendered.
      if (parentKeyColumnName == null) {
        throw new IllegalStateException("No parent key column name defined");
      }
      columnName = parentKeyColumnName;
    }
    // The lookup uses the replaced parent-key column's table, so aliases apply to it too. Example:
    // with alias ("Task", "t"), the column Task.Name becomes ColumnName("t", "Name").
    String alias = tableAliases.get(columnName.getTableName());
    if (alias != null) {
      columnName = new ColumnName(alias, columnName.getName());
    }
    return super.visitColumnName(columnName);
  }

  @Override
  public String visitDateTimeConstant(DateTimeConstant dateTimeConstant) {
    parameterValues.add(dateTimeConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitStringConstant(StringConstant stringConstant) {
    // Example: a constant "abc" appends "abc" to the values and returns one placeholder in the
    // SQL.
    parameterValues.add(stringConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitNumericConstant(NumericConstant numericConstant) {
    parameterValues.add(numericConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitListConstant(ListConstant<? extends Term> listConstant) {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    // Each element's visit appends its own value. A list of 1 and 2 therefore adds two values in
    // order and yields two comma-separated placeholders; an empty list yields an empty string.
    for (Term term : listConstant.getValues()) {
      if (!first) {
        builder.append(", ");
      }
      first = false;
      builder.append(term.acceptVisitor(this)); // use central visit method for the arguments
    }
    return builder.toString();
  }

  @Override
  public String visitSubQuery(SubQuery subQuery) {
    if (subQuery instanceof PersistentSubQuery) {
      PersistentSubQuery persistentSubQuery = (PersistentSubQuery) subQuery;
      var query = persistentSubQuery.toQuery();
      var builder = new QuerySqlBuilder(query, table, database);
      // subQuery() must run before the nested builder's SQL and values are read.
      builder.subQuery();
      // Appended at the subquery's position in visit order, so outer and inner placeholders stay
      // aligned.
      parameterValues.addAll(builder.getParameterValues());
      return builder.getSql();
    }
    return super.visitSubQuery(subQuery);
  }

  /**
   * Returns the live list, not a snapshot.
   */
  public List<Object> getParameterValues() {
    return parameterValues;
  }

}
