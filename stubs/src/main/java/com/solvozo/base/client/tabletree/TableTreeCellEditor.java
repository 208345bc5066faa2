// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.tabletree;

import java.awt.Component;

import javax.swing.CellEditor;

/** Edits the cells of a table tree. */
public interface TableTreeCellEditor extends CellEditor
{
}
