/*
 * Generates the SQL strings for inserting, reading, updating and deleting rows of one Table,
 * quoting identifiers through a SqlBuilder that uses the database service's quoter. The insert,
 * update, delete and optimistic-lock update strings depend only on the table, so each is built on
 * its first call and kept in a field. updateColumn, selectColumn, select and selectAll are rebuilt
 * on every call because their text depends on the arguments. Filter values never go into the text:
 * each becomes either a ? placeholder or IS NULL, so callers bind the non-null values in the same
 * order the filters were appended.
 */
package ch.veltavan.ivy.persistence.db.sql;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.NullKey;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrudSqlBuilder
{
  private final Table table;
  private final DatabasePersistencyService database;
  private final SqlBuilder sqlBuilder;
  /**
   * This and the next three fields are null until their method first runs; after that the same
   * string is returned on every call.
   */
  private String insertSql;
  private String updateSql;
  private String deleteSql;
  private String updateWithOptimisticLockSql;

  public CrudSqlBuilder(Table table, DatabasePersistencyService database)
  {
    this.table = table;
    this.database = database;
    this.sqlBuilder = new SqlBuilder(table, database);
  }

  public String insert()
  {
    if (insertSql == null)
    {
      StringBuilder sql = new StringBuilder(200);
      sql.append("INSERT INTO ");
      sql.append(table.getName());
      sql.append(" (");
      appendAllColumnsForInsert(sql);
      sql.append(") VALUES (");
      // One placeholder per column, in the same getColumns() order used for the column list, so
      // values must be bound in that order; three columns give VALUES (?, ?, ?).
      for (int column = 0; column < table.getColumns().size(); column++)
      {
        if (column > 0)
        {
          sql.append(", ");
        }
        sql.append("?");
      }
      sql.append(")");

      insertSql = sql.toString();
    }
    return insertSql;
  }

  private void appendAllColumnsForInsert(StringBuilder sql)
  {
    int count = 0;
    for (TableColumn column : table.getColumns())
    {
      if (count != 0)
      {
        sql.append(", ");
      }
      sqlBuilder.appendQuotedIdentifier(sql, column);
      count++;
    }
  }

  public String update()
  {
    if (updateSql == null)
    {
      boolean first = true;
      StringBuilder sql = new StringBuilder(200);
      sql.append("UPDATE ");
      sql.append(table.getName());
      sql.append(" SET ");

      for (TableColumn column : table.getUpdatebleColumns())
      {
        if (!first)
        {
          sql.append(", ");
        }
        // The locking column is incremented by the database rather than bound, so it takes no
        // placeholder. The placeholders are one per other updatable column, in list order, then
        // the primary key last.
        if (column.useForOptimisticLocking())
        {
          sqlBuilder.appendQuotedIdentifier(sql, column);
          sql.append(" = ");
          sqlBuilder.appendQuotedIdentifier(sql, column);
          sql.append(" +1");
        }
        else
        {
          sqlBuilder.appendQuotedIdentifier(sql, column);
          sql.append("= ?");
        }
        first = false;
      }

      sql.append(" WHERE ");
      sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
      sql.append(" = ?");

      updateSql = sql.toString();
    }
    return updateSql;
  }

  /**
   * Not cached because the column varies per call; bind the new value first, then the primary key.
   */
  public String updateColumn(String columName)
  {
    StringBuilder sql = new StringBuilder();

    sql.append("UPDATE ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getName());
    sql.append(" SET ");
    sqlBuilder.appendQuotedIdentifier(sql, columName);
    sql.append(" = ?");
    sql.append(" WHERE ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
    sql.append(" = ?");

    return sql.toString();
  }

  public String delete()
  {
    if (deleteSql == null)
    {
      StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM ");
      sqlBuilder.appendQuotedIdentifier(sql, table.getName());
      sql.append(" WHERE ");
      sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
      sql.append(" = ?");

      deleteSql = sql.toString();
    }
    return deleteSql;
  }

  public String selectColumn(String columnName)
  {
    StringBuilder sql = new StringBuilder();

    sql.append("SELECT ");
    sqlBuilder.appendQuotedIdentifier(sql, columnName);
    sql.append(" FROM ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getName());
    sql.append(" WHERE ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
    sql.append(" = ?");

    return sql.toString();
  }

  public String select(Object key, boolean lock)
  {
    StringBuilder sql = selectAllBuilder();

    List<FieldValuePair> filters = new ArrayList<>();
    // The key is kept only so appendSqlStatement can choose between IS NULL and a placeholder; the
    // caller still binds the key itself.
    filters.add(new FieldValuePair(table.getPrimaryKeyColumn().getName().getName(), key));
    // The lock clause comes in two parts, one right after the table name and one after the WHERE
    // clause, so the database service decides what text goes at each position.
    if (lock)
    {
      sql.append(database.getSqlClauseToLockForUpdateAfterFrom());
    }
    appendWhereClause(sql, filters);
    if (lock)
    {
      sql.append(database.getSqlClauseToLockForUpdateAfterWhere());
    }

    return sql.toString();
  }

  public String selectAll(Object parentKey, FieldValuePair[] filter)
  {
    StringBuilder sql = selectAllBuilder();

    List<FieldValuePair> filters = new ArrayList<>();
    // The parent filter goes before the caller's filters, so the parent key is bound before any
    // caller filter value.
    appendFiltersFor(parentKey, filters);
    if (filter != null)
    {
      filters.addAll(Arrays.asList(filter));
    }
    appendWhereClause(sql, filters);

    sql.append(" ORDER BY ");
    sql.append(sqlBuilder.getDefaultOrderBy());

    return sql.toString();
  }

  private void appendFiltersFor(Object parentKey, List<FieldValuePair> filters)
  {
    if (parentKey == null)
    {
      return;
    }

    // A non-null parentKey on a table without a parent foreign key column fails here with
    // IllegalArgumentException.
    String parentKeyColumnName = table.getParentForeignKeyColumn()
            .map(TableColumn::getName)
            .map(ColumnName::getName)
            .orElseThrow(()->new IllegalArgumentException("Table "+ table.getName()+
                    " does not have a parent key but you specified a parent key of "+ parentKey));

    // only the null state of the value matters for the generated SQL
    if (parentKey == NullKey.KEY)
    {
      // NullKey.KEY is passed on unchanged so that isNullValue in appendSqlStatement can turn it
      // into IS NULL; any other key yields = ? and the caller binds the real key.
      filters.add(new FieldValuePair(parentKeyColumnName, parentKey));
    }
    else
    {
      filters.add(new FieldValuePair(parentKeyColumnName, 1));
    }
  }

  private StringBuilder selectAllBuilder()
  {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getName());

    return sql;
  }

  /**
   * With no filters no WHERE is written. The first filter is preceded by WHERE and each later one
   * by AND.
   */
  private void appendWhereClause(StringBuilder sql, List<FieldValuePair> filters)
  {
    boolean first = true;
    if (filters.isEmpty())
    {
      return;
    }
    for (FieldValuePair filter : filters)
    {
      if (first)
      {
        sql.append(" WHERE ");
        first = false;
      }
      else
      {
        sql.append(" AND ");
      }
      appendSqlStatement(sql, filter);
    }
  }

  private void appendSqlStatement(StringBuilder sql, FieldValuePair filter)
  {
    String columnName = filter.getField();
    // Each filter field is checked against the table's columns before its name is written into the
    // SQL.
    table.checkHasColumn(columnName);

    sqlBuilder.appendQuotedIdentifier(sql, table.getName());
    sql.append('.');
    sqlBuilder.appendQuotedIdentifier(sql, columnName);

    if (database.isNullValue(filter.getValue()))
    {
      sql.append(" IS NULL");
    }
    else
    {
      sql.append(" = ?");
    }
  }

  /**
   * Reuses update(), so all its placeholders keep their positions and one more follows for the
   * expected lock value. With columns A, B and lock column V, quoting aside, the result is UPDATE
   * T SET A= ?, B= ?, V = V +1 WHERE ID = ? AND V = ?. Bind A, B, the ID, then the old V.
   */
  public String updateWithOptimisticLock()
  {
    if (updateWithOptimisticLockSql == null)
    {
      StringBuilder sql = new StringBuilder(200);
      sql.append(update());
      sql.append(" AND ");
      sqlBuilder.appendQuotedIdentifier(sql, table.getOptimisticLockingColumn());
      sql.append(" = ?");

      updateWithOptimisticLockSql = sql.toString();
    }
    return updateWithOptimisticLockSql;
  }

}
