/*
 * Key names for database settings: the database name plus row limit and offset.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface DatabaseKey
{
  String DB_NAME = "dbName";
  String LIMIT = "limit";
  String OFFSET = "offset";

  /**
   * Nested keys for SQL details such as statement, condition, table and fields.
   */
  public interface Sql
  {
    String SQL = "sql";
    String CONDITION = "condition";
    String STMT = "stmt";
    String TABLE = "table";
    String FIELDS = "fields";

  }
}
