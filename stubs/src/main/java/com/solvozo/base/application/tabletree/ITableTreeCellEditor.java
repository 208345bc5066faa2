// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.ULCTableTree;

/** Gives the component that edits a cell of a table tree column. */
public interface ITableTreeCellEditor
{
  com.solvozo.base.application.IEditorComponent getTableTreeCellEditorComponent(com.solvozo.base.application.ULCTableTree tableTree,
          Object value, Object node);
}
