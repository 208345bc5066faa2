/*
 * Immutable record holding a table's column list, exposed through DbTable.
 */
package ch.veltavan.ivy.db.adapter.impl;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.db.adapter.DbTable;

import java.util.List;

public record DbTableImpl (List<DbColumn> columns) implements DbTable
{
}
