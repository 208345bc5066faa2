/*
 * Describes one table column by its name, type, and primary-key and auto-increment flags.
 */
package ch.veltavan.ivy.db.adapter;

public interface DbColumn
{
  String name();
  DbType type();
  boolean primaryKey();
  boolean autoIncrement();
}
