// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import com.solvozo.base.client.tabletree.TableTreeCellRenderer;

/** A client component that can render the cells of tables, table trees, trees and lists. */
public interface IRendererComponent
{
  TableCellRenderer getTableCellRenderer();

  TableTreeCellRenderer getTableTreeCellRenderer();

  TreeCellRenderer getTreeCellRenderer();

  ListCellRenderer<?> getListCellRenderer();
}
