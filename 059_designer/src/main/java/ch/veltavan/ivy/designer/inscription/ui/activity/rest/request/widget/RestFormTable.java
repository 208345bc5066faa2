/*
 * Shows REST form entries as an editable table with Name, Type and Expression columns, built on
 * the shared scriptable-table base. Each row is a FormEntry. Its optional value type sets the Type
 * column text and also the return type the script model expects while that row's expression is
 * edited or validated. The script model holds only one required return type, so every read of an
 * expression first resets it from the row being read. RestFormTableBinder connects a
 * RestFormTableUiModel to the rows and to the add and remove tool items that createActionBar
 * assigns.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestFormTableUiModel;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.ui.model.swt.TableModelBinder;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.ui.model.swt.SwtActionModelBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class RestFormTable extends ScriptableTableComposite<RestFormTable.FormEntry> {

  private ToolItem addButton;
  private ToolItem removeButton;

  /**
   * Columns are added in the order Name, Type, Expression, which is why addExpressionColumn passes
   * index 2.
   */
  public RestFormTable(Composite parent, int style) {
    super(parent, style);
    withActionBar();
    addNameColumn();
    addValueTypeColumn();
    addExpressionColumn();
  }

  private void addNameColumn() {
    // Cells show a trailing " *" for required entries through paramName. The editor reads and
    // writes the raw name, so the marker is never stored in the data.
    addColumn("Name", new ColumnWeightData(1, true)).withTextProvider(RestFormTable::paramName)
      .withToolTipProvider(param -> param.doc)
      .withEditingSupport(
        this::createTextCellEditor,
        param -> param.name,
        edit -> edit.element.name = (String) edit.value
      );
  }

  private void addValueTypeColumn() {
    // This column has no editing support, so it is display-only. The text is the generic simple
    // name and the tooltip the fully qualified name; an entry without a type gets null for both.
    addColumn("Type", new ColumnWeightData(1, true))
      .withTextProvider(param -> param.getValueType().map(QualifiedType::getGenericSimpleName).orElse(null))
      .withToolTipProvider(param -> param.getValueType().map(QualifiedType::getName).orElse(null));
  }

  private void addExpressionColumn() {
    var colIndex = 2;
    // Reading a value first pushes the row's declared type into the script model as the required
    // return type. A row with no value type clears it.
    Function<FormEntry, Object> read = param -> {
      setValueTypeHint(param);
      return param.value;
    };
    // The validator goes through read rather than param.value, so each row is checked against its
    // own type and not against the type left by whichever row was read last. Weight 3 gives this
    // column three times the width share of each other column.
    addColumn("Expression", new ColumnWeightData(3, true), colIndex)
      .withTextProvider(param -> param.value)
      .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont())
      .withToolTipProvider(param -> param.doc)
      .withExtendedValidator(row -> validateExpression((String) read.apply(row)))
      .withEditingSupport(
        this::createExpressionHtmlEditor,
        read,
        edit -> edit.element.value = (String) edit.value
      );
  }

  /**
   * Resolves the qualified name through the script model's class repository, so a java.lang.Long
   * type becomes the matching ivy class. An entry without a type sets null, which clears any
   * earlier hint.
   */
  private void setValueTypeHint(FormEntry param) {
    getScriptModel().setRequiredReturnType(param.getValueType()
      .map(qt -> getScriptModel().getClassRepository().getIvyClassForName(qt.getName()))
      .orElse(null));
  }

  @Override
  protected void createActionBar(ToolBar actionBar) {
    // RestFormTableBinder.bind reads these two fields, so binding has to happen after the action
    // bar is built.
    addButton = createAddButton(actionBar);
    removeButton = createRemoveButton(actionBar);
  }

  /**
   * Row value. The cell editors write name and value directly as public fields, while type, doc
   * and required are set through chained setters.
   */
  public static class FormEntry {
    public String name;
    public String value;
    private QualifiedType valueType;
    public String doc;
    private boolean required;

    public FormEntry() {
      // Starts with empty strings rather than null, so a new row never has a null name or value.
      this("", "");
    }

    public FormEntry(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public FormEntry setValueType(QualifiedType type) {
      this.valueType = type;
      return this;
    }

    public FormEntry setDoc(String doc) {
      this.doc = doc;
      return this;
    }

    public FormEntry setRequired(boolean required) {
      this.required = required;
      return this;
    }

    public Optional<QualifiedType> getValueType() {
      return Optional.ofNullable(valueType);
    }

    /**
     * Only the name counts: a row that has a value but whose name is "  " is still empty.
     */
    public boolean isEmpty() {
      return StringUtils.isBlank(name);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      if (FormEntry.class != obj.getClass()) {
        return false;
      }
      FormEntry other = (FormEntry) obj;
      // Only name and value take part, so two entries that differ only in doc, value type or
      // required flag are equal. hashCode uses the same two fields to stay consistent with equals.
      return new EqualsBuilder() //
        .append(this.name, other.name) //
        .append(this.value, other.value) //
        .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder()
        .append(this.name)
        .append(this.value)
        .toHashCode();
    }
  }

  private static String paramName(FormEntry entry) {
    String name = entry.name;
    // For example, a required entry "userId" is displayed as "userId *".
    if (entry.required) {
      return name + " *";
    }
    return name;
  }

  public static class RestFormTableBinder {
    public static void bind(RestFormTableUiModel model, RestFormTable table) {
      // Rows are bound through TableModelBinder. The add and remove actions go to the tool items,
      // which must already exist.
      new TableModelBinder(model).to(table);
      new SwtActionModelBinder(model.add).to(table.addButton);
      new SwtActionModelBinder(model.remove).to(table.removeButton);
    }
  }

  public static void main(String[] args) {
    // Runs the table on its own in a test shell for manual viewing.
    RootTestShell.run(RestFormTable::createTestTable);
  }

  private static RestFormTable createTestTable(Shell shell) {
    var table = new RestFormTable(shell, SWT.NONE);
    table.withNewRowSupplier(() -> new RestFormTable.FormEntry());

    List<FormEntry> params = List.of(
            new FormEntry("userId", "21").setValueType(new QualifiedType(Long.class.getName())),
            new FormEntry("file", "new java.io.File(\"/tmp/error.log\")")
                    .setValueType(new QualifiedType(File.class.getName()))
                    .setDoc("the ivy-engine log file.")
    );
    // List.of returns an unmodifiable list, so the rows are handed over as an ArrayList copy.
    table.setItems(new ArrayList<>(params));
    return table;
  }
}
