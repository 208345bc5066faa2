/*
 * Provides an editable two-column table of name and expression rows. Names are typed as free text
 * or picked from a combo of suggested names, and expressions are edited in the script editor and
 * validated against the shared script model. The constructor's style both styles the table and
 * chooses the name editor. Suggested names and name tooltips are plugged in after construction.
 */
package ch.veltavan.ivy.guiComponents.swt.tables;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.editors.StringComboBoxCellEditor;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;
import ch.veltavan.swt.table.TypedTableViewerColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MappingTable extends ScriptableTableComposite<Row>
{
  private final TypedTableViewerColumn<Row> nameColumn;
  private Supplier<SortedSet<String>> nameValuesSupplier;

  public MappingTable(Composite parent, int style)
  {
    super(parent, style);
    // Each new row starts as an empty Row instance.
    withNewRowSupplier(() -> new Row());
    withActionBar();
    // The name column is kept in a field so that a tooltip provider can be attached to it later.
    nameColumn = addNameColumn(style);
    addExpressionColumn();
  }

  private TypedTableViewerColumn<Row> addNameColumn(int style)
  {
    // Every name passes validation because the validator returns TRUE for any row, and an edit
    // writes the cell value straight into the row's name field.
    return addColumn("Name", new ColumnWeightData(1, true))
            .withTextProvider(row -> row.name)
            .withValidator(row -> Boolean.TRUE)
            .withEditingSupport(
                    () -> createNameEditor(style),
                    row -> row.name,
                    edit -> ((Row) edit.element).name = (String)edit.value
                    );
  }

  protected CellEditor createNameEditor(int style)
  {
    // style flag 4 selects a combo editor offering the suggested names
    if ((style & 4) > 0)
    {
      // The combo starts with an empty item list. The supplier is read each time this method runs,
      // so names set through setNameValues appear only in editors created after that call.
      StringComboBoxCellEditor nameCellEditor = createExandableComboCellEditor(new ArrayList<>());
      if (this.nameValuesSupplier != null)
      {
        var names = nameValuesSupplier.get();
        nameCellEditor.setItems(names.toArray(new String[names.size()]));
      }
      return nameCellEditor;
    }
    else
    {
      return createTextCellEditor();
    }
  }

  private void addExpressionColumn()
  {
    int colIndex = 1; // TODO: why is this required?
    // Expression cells use the script editor's code font and take their validation outcome from
    // validateExpression on the row's value.
    addColumn("Expression", new ColumnWeightData(2, true), colIndex)
            .withTextProvider(row -> row.value)
            .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont())
            .withExtendedValidator(row -> validateExpression(row.value))
            .withEditingSupport(
                    this::createExpressionHtmlEditor,
                    row -> row.value,
                    edit -> ((Row) edit.element).value = (String)edit.value);
  }

  public void setNameValues(Supplier<SortedSet<String>> nameValuesSupplier)
  {
    this.nameValuesSupplier = nameValuesSupplier;
  }

  public void setNameToolTipProvider(Function<Row, String> tipProvider)
  {
    this.nameColumn.withToolTipProvider(row -> tipProvider.apply(row));
  }

  public static void main(String[] args)
  {
    RootTestShell.run(MappingTable::createTestTable);
  }

  private static MappingTable createTestTable(Shell shell)
  {
    // Style 4 makes the demo table use the combo name editor, whose items come from the a, b, c
    // set given below.
    MappingTable restParamTable = new MappingTable(shell, 4);
    List<Row> params = new ArrayList<>();
    params.add(new Row("api.version", "1.1"));
    params.add(new Row("screen_name", "SampleUser"));
    restParamTable.setItems(params);
    var s = new TreeSet<String>(List.of("a","b","c"));
    restParamTable.setNameValues(() -> s);
    return restParamTable;
  }

}
