/*
 * Serves a hyperlink widget as a renderer and editor for table cells only; every tree, list,
 * table-tree and combo-box accessor throws UnsupportedOperationException. Rendering copies the
 * cell value's text into the basic JXHyperlink and mirrors the table selection on it. Editing goes
 * through a lazily built inner editor that reuses the same hyperlink and records the edited row
 * and column. Each row or column change registers the widget as a dirty-data owner, and the next
 * flushDirtyData sends both values to the server side. A click first stops cell editing and then
 * runs the inherited action handling.
 */
package ch.veltavan.ivy.ulc.client;

import com.valnevo.ulc.community.ulcswingx.client.UIXHyperlink;
import com.solvozo.base.client.IEditorComponent;
import com.solvozo.base.client.IRendererComponent;
import com.solvozo.base.client.tabletree.TableTreeCellEditor;
import com.solvozo.base.client.tabletree.TableTreeCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.JXHyperlink;

public class UIYHyperlinkCellWidget extends UIXHyperlink implements 
IEditorComponent, IRendererComponent, TableCellRenderer
{

  
  /**
   * Created on the first getTableCellEditor call and reused afterwards.
   */
  private TableCellEditor cellEditor;		// lazy initialized
  /**
   * Stays -1 until an editor call sets a row; flushDirtyData sends it as it is.
   */
  private int fRow = -1;
  private int fColumn = -1;  

  
  /////////////////////////
  // TableCellRenderer
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
  {
    // A null cell value is shown as empty text rather than the string "null".
    setHyperlinktext ( value != null ? value.toString() : "");
    
    // The same basic hyperlink is returned for every cell, so its text and selection reflect only
    // the most recently rendered cell.
    JXHyperlink hyperlink = getBasicXHyperlink();
    // reflect the table selection on the hyperlink
    hyperlink.setSelected(isSelected);
    
    return hyperlink;
  }
  
  
  
  /////////////////////////
  // Action handling

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Editing is stopped before the inherited action runs, so the edit has already ended when the
    // action is handled.
    getTableCellEditor().stopCellEditing();
    super.actionPerformed(event);
  }
  
  
  /////////////////////////
  // Edited cell position
  
  public int getRow() 
  { return fRow; }
  
  public void setRow(int row)
  { 
    fRow = row;
    // Only marks the widget dirty; the value reaches the server side on the next flushDirtyData.
    dirtyData();
  }
  
  public int getColumn()
  { return fColumn; }
  
  public void setColumn(int column)
  { 
    fColumn = column;
    
    dirtyData();
  }
  
  @Override
  public void flushDirtyData() 
  {
    // The inherited dirty state is flushed first, then row and column are sent as state updates.
    super.flushDirtyData();

    updateStateULC("row", getRow());
    updateStateULC("column", getColumn());
  }
  
  
  
  /////////////////////////
  // Table renderer and editor

  public TableCellRenderer getTableCellRenderer()
  {
    // The widget renders its own cells through getTableCellRendererComponent.
    return this;
  }


  public TableCellEditor getTableCellEditor()
  {
    // Built on demand so that a widget used only for rendering never creates an editor.
    if (cellEditor == null)
    {
      cellEditor = new MyTableCellEditor ();
    }
      
    return cellEditor;
  }
  
  
  
  /////////////////////////
  // Private
  
  private void setHyperlinktext ( String text )
  { getBasicXHyperlink().setText ( text ); }
  
  
  private String getHyperlinktext()
  { return getBasicXHyperlink().getText(); }
  
  
  private void dirtyData()
  {
    getSession().addDirtyDataOwner(this);
  }
  
  
  
  /////////////////////////
  // To be implemented, as interface requires it
  
  public TreeCellRenderer getTreeCellRenderer()
  {
    // Only table cells are supported, so the other renderer and editor accessors fail immediately.
    throw onlyRTableIsSupportedException();
  }
  
  
  public ListCellRenderer<?> getListCellRenderer()
  {
    throw onlyRTableIsSupportedException();
  }
  
  
  public TableTreeCellRenderer getTableTreeCellRenderer()
  {
    throw onlyRTableIsSupportedException();
  }
  
  
  public TableTreeCellEditor getTableTreeCellEditor()
  {
    throw onlyRTableIsSupportedException();
  }

  
  public TreeCellEditor getTreeCellEditor()
  {
    throw onlyRTableIsSupportedException();
  }

  
  public ComboBoxEditor getComboBoxEditor()
  {
    throw onlyRTableIsSupportedException();
  }

  
  /**
   * Returns rather than throws, so each accessor can write "throw" itself and still compile
   * without a return value.
   */
  private UnsupportedOperationException onlyRTableIsSupportedException()
  {
    return new UnsupportedOperationException("Only RTable is supported");

  }
  
  
  /////////////////////////
  // Inner class in use for TableCellEditor
  
  private class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor
  {

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int tableRow, int tableColumn)
    {
      JXHyperlink hyperlink = getBasicXHyperlink();
      // An edited cell always shows an enabled hyperlink, whatever state rendering left it in.
      hyperlink.setEnabled(true);
      // setRow and setColumn each register the widget as a dirty-data owner.
      setRow(tableRow);
      setColumn(tableColumn);
      // Keeps a mouse click on the hyperlink from requesting keyboard focus.
      hyperlink.setRequestFocusEnabled(false);
      
      setHyperlinktext ( value != null ? value.toString() : "" );

      return hyperlink;
    }

    
    @Override
    public Object getCellEditorValue()
    {
      // The edited value is the hyperlink text, for example "" when the cell value was null.
      return getHyperlinktext();
    }
    
  } // end MyTableCellEditor

  
  
  
}
