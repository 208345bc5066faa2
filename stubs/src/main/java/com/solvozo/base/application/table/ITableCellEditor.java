// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.ULCTable;

/** Gives the component that edits a cell of a table column. */
public interface ITableCellEditor
{
  IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row);
}
