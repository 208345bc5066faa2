/*
 * Immutable record holding a column's name, type, primary-key flag and auto-increment flag.
 */
package ch.veltavan.ivy.db.adapter.impl;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.db.adapter.DbType;

public record DbColumnImpl(String name, DbType type, boolean primaryKey, boolean autoIncrement) implements DbColumn
{
}
