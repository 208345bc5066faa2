/*
 * Sorts a one-column table model with a number comparator, then swaps the data to text and fires a
 * header-row change. It checks that the sorter orders the new text rows.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.AbstractTableModel;
import com.solvozo.base.shared.SortOrder;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RTableRowSorterTest
{
  @Test
  void structureChangeToTextColumnSortsWithoutTheOldNumberComparator()
  {
    // The extra array level lets the anonymous model read data[0], which is replaced later; a
    // captured local must be effectively final and so cannot be reassigned itself.
    Object[][][] data = {{{3}, {1}, {2}}};
    AbstractTableModel model = new AbstractTableModel()
    {
      @Override
      public int getRowCount()
      {
        return data[0].length;
      }

      @Override
      public int getColumnCount()
      {
        return 1;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        return data[0][rowIndex][columnIndex];
      }
    };
    IIvyScriptClassRepository repository = (IIvyScriptClassRepository) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IIvyScriptClassRepository.class}, (p, m, a) -> null);
    RTableRowSorter sorter = new RTableRowSorter(repository, model);
    sorter.setComparator(0, NumberUtil.getComparator());
    sorter.setSortColumn(0, SortOrder.ASCENDING);

    data[0] = new Object[][] {{"b"}, {"c"}, {"a"}};
    // A HEADER_ROW event marks a structure change. Sorting b, c, a ascending puts model row 2, the
    // value a, at view row 0.
    sorter.tableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW));

    assertEquals(2, sorter.convertRowIndexToModel(0));
  }
}
