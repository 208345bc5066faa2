package ch.veltavan.db.sql;

/**
 * Kinds of SQL statements of a database step.
 */
public enum SqlStatementType
{
  /** reads rows */
  SELECT,
  /** writes a new row */
  INSERT,
  /** executes a stored procedure */
  EXEC,
  /** any statement, known only when it is executed */
  DYNAMIC
}
