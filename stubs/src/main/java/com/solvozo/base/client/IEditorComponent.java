// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.ComboBoxEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

import com.solvozo.base.client.tabletree.TableTreeCellEditor;

/** A client component that can edit the cells of tables, table trees, trees and the value of combo boxes. */
public interface IEditorComponent
{
  TableCellEditor getTableCellEditor();

  TableTreeCellEditor getTableTreeCellEditor();

  TreeCellEditor getTreeCellEditor();

  ComboBoxEditor getComboBoxEditor();
}
