/*
 * Turns logical-expression atoms into SQL text for a prepared statement. Each date-time, string
 * and numeric constant becomes the base class's parameter placeholder, and its value is appended
 * to parameterValues in visiting order, so list position matches placeholder position. Column
 * names are rewritten before rendering: PARENT_KEY is swapped for the column given to
 * setParentKeyColumnName, and a table registered through addAlias is replaced by its alias. A
 * PersistentSubQuery is rendered by a nested QuerySqlBuilder, and its values are spliced into the
 * list where its SQL appears. Aliases and the parent key column therefore need to be set before
 * visiting.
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
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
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
 * Converts a {@link Atom} of the persistency lib and returns the SQL for this atom to be used in a
 * {@link java.sql.PreparedStatement}. Therefore the {@link Constant} will be replaced by '?' and the value to be set
 * will be added as a parameterValue.
 *
 */
public class PersistencyAtomToSql extends AtomToSql
{
  /**
   * One shared parameter with a null value, used only to obtain the placeholder text; the real
   * value goes into parameterValues instead.
   */
  private static final Parameter PARAMETER = new Parameter(null);

  /**
   * This is a special column name for the cartitian table of a relation
   *
   */
  public static final ColumnName PARENT_KEY = new ColumnName("ParentKey");

  /**
   * Maps table name to table alias name
   */
  private final Map<String, String> tableAliases = new HashMap<>();

  /**
   * Values in the order their placeholders were emitted, for positional binding; nothing in this
   * class clears it.
   */
  private final List<Object> parameterValues = new ArrayList<>();

  /**
   * Null until setParentKeyColumnName is called; visiting PARENT_KEY before then throws.
   */
  private ColumnName parentKeyColumnName;

  private final Table table;

  private final DatabasePersistencyService database;

  /**
   * Represents a tuple of tablename and table alias name.
   */
  public static class Alias
  {
    public final String tableName;
    public final String alias;

    public Alias(String tableName, String alias)
    {
      this.tableName = tableName;
      this.alias = alias;
    }
  }

  public PersistencyAtomToSql(ISqlQuoter sqlQuoter, Table table, DatabasePersistencyService database, boolean fullyQualifyColumns)
  {
    super(sqlQuoter, fullyQualifyColumns);
    this.table = table;
    this.database = database;
  }

  public void addAlias(String tableName, String tableAliasName)
  {
    tableAliases.put(tableName, tableAliasName);
  }

  public void addAliases(List<Alias> aliases)
  {
    for (Alias alias : aliases)
    {
      addAlias(alias.tableName, alias.alias);
    }
  }

  /**
   * Sets the column name which represents {@link PersistencyAtomToSql#PARENT_KEY}.
   *
   * @param parentKeyColumnName
   */
  public void setParentKeyColumnName(ColumnName parentKeyColumnName)
  {
    this.parentKeyColumnName = parentKeyColumnName;
  }

  @Override
  public String visitColumnName(ColumnName col)
  {
    // Identity comparison, so only the PARENT_KEY instance matches, not another ColumnName that is
    // also named "ParentKey".
    if (col == PARENT_KEY)
    {
      if (parentKeyColumnName == null)
      {
        throw new IllegalStateException("No parent key column name defined");
      }
      // The substitute column still passes through the alias lookup below.
      col = parentKeyColumnName;
    }
    // For example, with an alias "T1" registered for table "Case", a column Case.Name is handed to
    // the base as T1.Name; tables without an alias are rendered unchanged.
    String tableAliasName = tableAliases.get(col.getTableName());
    if (tableAliasName != null)
    {
      col = new ColumnName(tableAliasName, col.getName());
    }
    return super.visitColumnName(col);
  }

  @Override
  public String visitDateTimeConstant(DateTimeConstant dateTimeConstant)
  {
    parameterValues.add(dateTimeConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitStringConstant(StringConstant stringConstant)
  {
    parameterValues.add(stringConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitNumericConstant(NumericConstant numericConstant)
  {
    parameterValues.add(numericConstant.getValue());
    return super.visitParameter(PARAMETER);
  }

  @Override
  public String visitListConstant(ListConstant<? extends Term> listConstant)
  {
    // Each element is visited with this instance, so three string constants give three
    // placeholders joined by ", " and three values in the same order; an empty list gives an empty
    // string, and no brackets are added here.
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    for (Term term : listConstant.getValues())
    {
      if (!first)
      {
        builder.append(", ");
      }
      first = false;
      builder.append(term.acceptVisitor(this));
    }
    return builder.toString();
  }

  @Override
  public String visitSubQuery(SubQuery subQuery)
  {
    if (subQuery instanceof PersistentSubQuery)
    {
      PersistentSubQuery persistentSubQuery = (PersistentSubQuery) subQuery;
      PersistentQuery query = persistentSubQuery.toQuery();
      // The nested builder receives the same table and database; subQuery() runs before its SQL
      // and values are read.
      QuerySqlBuilder builder = new QuerySqlBuilder(query, table, database);
      builder.subQuery();
      // Values are appended at the point where the subquery text enters the outer SQL, which keeps
      // the positional binding aligned.
      parameterValues.addAll(builder.getParameterValues());
      return builder.getSql();
    }
    return super.visitSubQuery(subQuery);
  }

  public List<Object> getParameterValues()
  {
    // Returns the live list, not a copy.
    return parameterValues;
  }
}
