/*
 * Header renderer that lets the table header's default renderer build the cell. For label results
 * it then adds the sort icon on the sorted column and applies this renderer's horizontal
 * alignment.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UILabel;
import com.solvozo.base.client.UITable;
import com.solvozo.base.shared.SortOrder;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class UIYDefaultTableHeaderCellRenderer extends UILabel implements TableCellRenderer
{
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    UITable.BasicTable basicTable = (UITable.BasicTable) (Object) table;
    // The default renderer's component may be shared between columns, so the icon is either set or
    // cleared on every call.
    TableCellRenderer defaultRenderer = basicTable.getTableHeader().getDefaultRenderer();
    Component result = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    if (result instanceof JLabel)
    {
      JLabel resultLabel = (JLabel)result;
      // The UIYTable is found through the session registry from the basic table, so that table
      // must be registered as a UIYTable.
      UIYTable uiTable = (UIYTable)getSession().getRegistry().findByBasicObject(basicTable);
      // The sort column is a model index. Converting it to a view index lets it match the painted
      // column after columns are moved.
      if (column == basicTable.convertColumnIndexToView(uiTable.getSortColumn()))
      {
        // Example in a left-to-right table: a right-aligned header shows the icon to the left of
        // the text, and any other alignment shows it to the right.
        if (getHorizontalAlignment() == SwingConstants.RIGHT || getHorizontalAlignment() == SwingConstants.TRAILING)
        {
          resultLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        }
        else
        {
          resultLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        }        
        if (SortOrder.ASCENDING == uiTable.getSortOrder())
        {
          resultLabel.setIcon(basicTable.getAscendingIcon());
        }
        else if (SortOrder.DESCENDING == uiTable.getSortOrder())
        {
          resultLabel.setIcon(basicTable.getDescendingIcon());
        }
        else
        {
          // A sort order other than ascending or descending shows no icon.
          resultLabel.setIcon(null);
        }        
      }
      else
      {
        resultLabel.setIcon(null);        
      }      
      resultLabel.setHorizontalAlignment(getHorizontalAlignment()); // always use the header alignment
    }
    
    return result;
  }

}
