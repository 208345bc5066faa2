/*
 * An editable SWT table of database field rows, each showing a column name and that column's
 * database type. After construction a caller can add either a "Read" checkbox column or a script
 * "Value" column at position 2. The value column validates each row's expression. Whenever it
 * reads a cell it first sets the shared script model's required return type to the row's column
 * type, and validation reads through that same function, so the hint is set before each row is
 * checked. DbTableBinder fills the table from a DbFieldsTableUiModel, and main opens a test shell
 * with two sample rows.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.swt.IvyScriptEditorModelSynchronizer;
import ch.veltavan.ivy.ui.model.swt.TableModelBinder;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.TypedTableViewerColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DbFieldsTable extends ScriptableTableComposite<FieldEntry>
{
  public DbFieldsTable(Composite parent, int style)
  {
    super(parent, style);
    addNameColumn();
    addValueTypeColumn();
  }

  private void addNameColumn()
  {
    // The name is edited in place with a plain text cell editor, and the edit is written straight
    // into the entry's public name field.
    addColumn("Column", new ColumnWeightData(1, true))
      .withTextProvider(entry -> entry.name)
      .withEditingSupport(() -> createTextCellEditor(), entry -> entry.name, edit -> ((FieldEntry)edit.element).name = (String)edit.value);
  }

  private void addValueTypeColumn()
  {
    // This column has no editing support, so the type is read-only: it comes from the entry's
    // DbColumn and is null when no column is set.
    addColumn("Type", new ColumnWeightData(1, true))
      .withTextProvider(entry -> entry.getColumnType());
  }

  /**
   * Adds a checkbox column bound to the entry's select flag; the checkbox editor's value is cast
   * to Boolean before it is stored.
   */
  public void addSelectColumn()
  {
    // inserted right after the name and type columns
    int colIndex = 2;
    TypedTableViewerColumn<FieldEntry> selectColumn = addColumn("Read", new ColumnWeightData(3, true), colIndex)
      .withTextProvider(entry -> String.valueOf(entry.getSelect()));
    Function<FieldEntry, Object> read = entry -> entry.getSelect();
    selectColumn
      .withEditingSupport(() -> createCheckBoxCellEditor(), read, edit -> ((FieldEntry)edit.element).setSelect((Boolean)edit.value));
  }

  public void addExpressionColumn()
  {
    // inserted right after the name and type columns
    int colIndex = 2;
    // reading the value also sets the column type as expected return type of the expression
    Function<FieldEntry, Object> read = entry -> {
      setValueTypeHint(entry);
      return entry.value;
    };
    // Validation goes through the read function instead of entry.value directly, so the
    // return-type hint is set for the row being validated.
    TypedTableViewerColumn<FieldEntry> valueColumn = addColumn("Value", new ColumnWeightData(3, true), colIndex)
      .withTextProvider(entry -> entry.value)
      .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont())
      .withExtendedValidator(row -> validateExpression((String)read.apply(row)));
    valueColumn
      .withEditingSupport(() -> createExpressionHtmlEditor(), read, edit -> ((FieldEntry)edit.element).value = (String)edit.value);
  }

  /**
   * If the entry has no column, or its type maps to no ivy class, the required return type is
   * cleared.
   */
  private void setValueTypeHint(FieldEntry entry)
  {
    // The table has one script model for all rows, so the hint always reflects the most recently
    // read row; setting it on every read keeps it matched to the row currently being edited or
    // validated.
    IvyScriptEditorModel scripting = getScriptModel();
    scripting.setRequiredReturnType(entry.getColumn()
      .map(col -> col.type().ivyType(scripting.getClassRepository()))
      .filter(Objects::nonNull)
      .orElse(null));
  }

  public static class DbTableBinder
  {
    public static void bind(DbFieldsTableUiModel model, DbFieldsTable table)
    {
      new TableModelBinder<FieldEntry>(model) {
        @Override
        protected void updateUiFromModel()
        {
          // The model's script model may be null; synchronization is then skipped, but the rows
          // below are still pushed into the table.
          if (((UiScriptableTableModel<FieldEntry>) this.model).getScriptModel() != null)
          {
            IvyScriptEditorModelSynchronizer.synchronizeForCodeEditor(
                ((ScriptableTableComposite<FieldEntry>) ui).getScriptModel(), ((UiScriptableTableModel<FieldEntry>) this.model).getScriptModel());
          }
          ((ScriptableTableComposite<FieldEntry>) ui).setItems(((UiScriptableTableModel<FieldEntry>) this.model).getRows());
        }
      }
     .to(table);
    }
  }

  public static void main(String[] args)
  {
    // Opens a standalone shell that shows the expression variant of the table, for trying it out
    // by hand.
    RootTestShell.run(DbFieldsTable::createTestTable);
  }

  private static DbFieldsTable createTestTable(Shell shell)
  {
    DbFieldsTable table = new DbFieldsTable(shell, SWT.NONE);
    table.addExpressionColumn();
    // Rows added through the table start as FieldEntry("", ""), with no column type and select
    // false.
    table.withNewRowSupplier(FieldEntry::new);
    var params = List.of(
            new FieldEntry("userId", "21"),
            new FieldEntry("file", "new java.io.File(\"/tmp/error.log\")"));
    // List.of returns an unmodifiable list, so the table receives a mutable ArrayList copy.
    table.setItems(new ArrayList<>(params));
    return table;
  }
}
