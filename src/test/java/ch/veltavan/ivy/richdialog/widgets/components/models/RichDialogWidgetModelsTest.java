/*
 * Makes three checks. An RDatePicker without a date reports Long.MIN_VALUE as its millis. A
 * ListListModel whose list was set to null finds no key and gives no tooltip. A RecordsetListModel
 * reports a new recordset column as one contentsChanged event over both rows, with itself as
 * source. Each model gets a NullIvyScriptModelAdapter for all four adapter arguments.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.richdialog.widgets.components.RDatePicker;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;

import com.solvozo.base.application.IListDataListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The data models and widgets of a rich dialog, outside a dialog process.
 */
class RichDialogWidgetModelsTest
{
  @Test
  void datePickerWithoutDateHasNoDateInMillis()
  {
    // Long.MIN_VALUE is the value the picker returns with no date set, so callers compare against
    // it and not against null.
    assertEquals(Long.MIN_VALUE, new RDatePicker().getDateInMillis());
  }

  @Test
  void listModelWithoutListFindsNoKey()
  {
    // The model starts with the entries a and b, so the lookups below run after a real list has
    // been removed.
    ListListModel model = new ListListModel(List.create(String.class, Arrays.asList("a", "b")), new NullIvyScriptModelAdapter(),
            new NullIvyScriptModelAdapter(), new NullIvyScriptModelAdapter(), new NullIvyScriptModelAdapter());
    model.setList(null);
    // -1 is the index for a key that is not found, and the tooltip lookup gives null.
    assertEquals(-1, model.findIndexWithFieldKey("a"));
    assertNull(model.getToolTipForKey("a"));
  }

  @Test
  void recordsetListModelReportsItselfAndItsRowsWhenTheStructureChanges()
  {
    Recordset recordset = new Recordset(new String[] {"name"});
    recordset.add(List.create(Object.class, new Object[] {"a"}));
    recordset.add(List.create(Object.class, new Object[] {"b"}));
    RecordsetListModel model = new RecordsetListModel(recordset, new NullIvyScriptModelAdapter(), new NullIvyScriptModelAdapter(),
            new NullIvyScriptModelAdapter(), new NullIvyScriptModelAdapter());
    // java.util.List is written out because List here names the imported scripting objects List.
    java.util.List<Object[]> changes = new ArrayList<>();
    model.addListDataListener(new IListDataListener()
    {
      @Override
      public void contentsChanged(Object source, int index0, int index1)
      {
        // Each event is stored as its source and the two bounds of its range.
        changes.add(new Object[] {source, index0, index1});
      }

      @Override
      public void intervalAdded(Object source, int index0, int index1)
      {
      }

      @Override
      public void intervalRemoved(Object source, int index0, int index1)
      {
      }
    });
    // A new column leaves the row count at two, so the single expected event spans rows 0 to 1.
    recordset.addColumn("size", Arrays.asList(1, 2));
    assertEquals(1, changes.size());
    assertSame(model, changes.get(0)[0]);
    assertEquals(Arrays.asList(0, 1), Arrays.asList(changes.get(0)[1], changes.get(0)[2]));
  }
}
