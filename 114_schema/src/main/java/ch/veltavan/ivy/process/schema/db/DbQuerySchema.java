/*
 * Holds a database name, an SQL statement, and offset and limit as strings.
 */
package ch.veltavan.ivy.process.schema.db;

public class DbQuerySchema
{
  public String dbName;
  public SqlStatementSchema sql;

  public String offset;
  public String limit;
}
