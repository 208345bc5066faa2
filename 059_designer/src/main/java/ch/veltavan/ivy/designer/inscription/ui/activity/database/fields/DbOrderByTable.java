/*
 * An editable table of ORDER BY entries, with a combo for the column name, a checkbox for the sort
 * direction, and an action bar that gains up and down buttons for reordering rows. The combo
 * offers whatever the columnNames supplier returns when an editor is created. That supplier starts
 * out empty, and DbSortTableBinder replaces it with the model's supplier during binding. main
 * shows two sample rows in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.TableComposite;
import ch.veltavan.swt.table.TypedTableViewerColumn;
import ch.veltavan.ui.model.swt.SwtTableModelBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class DbOrderByTable extends TableComposite<OrderByEntry>
{
  /**
   * Starts as an empty list so the combo editor can be created before the table is bound.
   */
  private Supplier<List<String>> columnNames = () -> List.of();

  public DbOrderByTable(Composite parent, int style)
  {
    super(parent, style);
    addNameColumn();
    addDirectionColumn();
    withActionBar();
  }

  private void addNameColumn()
  {
    // columnNames.get() runs each time an editor is created, so column lists supplied after
    // binding appear without rebuilding the table.
    addColumn("Column", new ColumnWeightData(1, true))
      .withTextProvider(entry -> entry.name)
      .withEditingSupport(() -> createExandableComboCellEditor(columnNames.get()), entry -> entry.name, edit -> ((OrderByEntry)edit.element).name = (String)edit.value);
  }

  public void addDirectionColumn()
  {
    // Index 1 places the direction column directly after the name column.
    int colIndex = 1;
    TypedTableViewerColumn<OrderByEntry> directionColumn = addColumn("Direction", new ColumnWeightData(3, true), colIndex)
      .withTextProvider(entry -> entry.getDirection().name());
    // checked means ascending, unchecked descending
    Function<OrderByEntry, Object> read = entry -> {
      if (entry.getDirection() == OrderBy.Direction.ASCENDING)
      {
        return true;
      }
      return false;
    };
    directionColumn
      .withEditingSupport(() -> createCheckBoxCellEditor(), read, edit -> {
        // A checked box (true) maps to ASCENDING and an unchecked box to DESCENDING.
        var asc = (Boolean)edit.value;
        ((OrderByEntry)edit.element).setDirection(asc ? OrderBy.Direction.ASCENDING : OrderBy.Direction.DESCENDING);
      });
  }

  @Override
  protected void createActionBar(ToolBar actionBar)
  {
    // The base buttons are created first, so the up and down buttons are appended after them.
    super.createActionBar(actionBar);
    createUpButton(actionBar);
    createDownButton(actionBar);
  }

  public static class DbSortTableBinder
  {
    public static void bind(DbOrderByTableUiModel model, DbOrderByTable ui)
    {
      new SwtTableModelBinder.SwtTableCompositeBinder(model).toUpdatable(ui);
      // Assigned after the binder is attached; any editor opened later offers the model's column
      // names.
      ui.columnNames = model.columns;
    }
  }

  public static void main(String[] args)
  {
    RootTestShell.run(DbOrderByTable::createTestTable);
  }

  private static DbOrderByTable createTestTable(Shell shell)
  {
    DbOrderByTable table = new DbOrderByTable(shell, SWT.NONE);
    // Rows added through the table start with an empty name and ASCENDING.
    table.withNewRowSupplier(OrderByEntry::new);
    var params = List.of(
            new OrderByEntry("userId", OrderBy.Direction.ASCENDING),
            new OrderByEntry("file", OrderBy.Direction.DESCENDING));
    table.setItems(new ArrayList<>(params));
    return table;
  }
}
