/*
 * Describes a table by the list of its column descriptions.
 */
package ch.veltavan.ivy.db.adapter;

import java.util.List;

public interface DbTable
{
  List<DbColumn> columns();
}
