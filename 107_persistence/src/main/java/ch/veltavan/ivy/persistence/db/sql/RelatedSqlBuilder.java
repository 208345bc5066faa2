/*
 * Generates SQL for an Association stored in a relation table with two key columns. The foreign
 * key column selects the rows of one owner, and the key column holds the keys of the related rows.
 * insert, delete and selectKeys use only the relation table, while selectAll joins it with this
 * builder's table. Each statement is rebuilt on every call and takes its values only through ?
 * placeholders.
 */
package ch.veltavan.ivy.persistence.db.sql;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;

public class RelatedSqlBuilder
{
  private final SqlBuilder sqlBuilder;
  private final Table table;

  public RelatedSqlBuilder(Table table, DatabasePersistencyService database)
  {
    this.table = table;
    this.sqlBuilder = new SqlBuilder(table, database);
  }

  public String insert(Association association)
  {
    StringBuilder sql = new StringBuilder(100);

    sql.append("INSERT INTO ");
    sqlBuilder.appendQuotedIdentifier(sql, association.relationTableName());
    sql.append(" (");
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableForeignKey());
    sql.append(", ");
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableKey());
    // Bind the foreign key value first and the related key second.
    sql.append(") VALUES (?,?)");

    return sql.toString();
  }

  public String delete(Association association)
  {
    StringBuilder sql = new StringBuilder(100);

    sql.append("DELETE ");
    sql.append(" FROM ");
    sqlBuilder.appendQuotedIdentifier(sql, association.relationTableName());
    sql.append(" WHERE ");
    // The order here is the reverse of insert: the related key is bound first, then the foreign
    // key.
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableKey());
    sql.append(" = ?");
    sql.append(" AND ");
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableForeignKey());
    sql.append(" = ?");

    return sql.toString();
  }

  public String selectKeys(Association association)
  {
    StringBuilder sql = new StringBuilder(100);

    sql.append("SELECT ");
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableKey());
    sql.append(" FROM ");
    sqlBuilder.appendQuotedIdentifier(sql, association.relationTableName());
    sql.append(" WHERE ");
    sqlBuilder.appendQuotedIdentifier(sql, association.getRelationTableForeignKey());
    sql.append(" = ?");

    return sql.toString();
  }

  /**
   * Lists both tables after FROM and joins them in the WHERE clause: table.key must equal the
   * relation key. It returns every column of this table plus the relation key for one bound
   * foreign key value.
   */
  public String selectAll(Association association)
  {
    StringBuilder sql = new StringBuilder(100);

    sql.append("SELECT ");
    sqlBuilder.selectAllColumns(sql, table.getName());
    sql.append(", ");
    // Qualifies the column with the table name stored in the ColumnName, that is, the relation
    // table.
    sqlBuilder.appendQuotedFullQualifiedIdentifier(sql, association.getRelationTableKey());
    sql.append(" FROM ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getName());
    sql.append(", ");
    sqlBuilder.appendQuotedIdentifier(sql, association.relationTableName());
    sql.append(" WHERE ");
    sqlBuilder.appendQuotedIdentifier(sql, table.getName());
    sql.append(".");
    sqlBuilder.appendQuotedIdentifier(sql, association.key());
    sql.append(" = ");
    sqlBuilder.appendQuotedFullQualifiedIdentifier(sql, association.getRelationTableKey());
    sql.append(" AND ");
    sqlBuilder.appendQuotedFullQualifiedIdentifier(sql, association.getRelationTableForeignKey());
    sql.append(" = ?");

    return sql.toString();
  }
}
