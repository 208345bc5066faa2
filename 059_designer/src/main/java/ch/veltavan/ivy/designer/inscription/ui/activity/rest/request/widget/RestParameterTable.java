/*
 * Edits REST query and path parameters in a table with Kind, Name, Type and Expression columns,
 * built on the shared scriptable-table base. Each row is a Parameter. Its kind is edited through a
 * combo of enum names and displayed as an icon, and its name marks required rows with " *". Its
 * optional value type labels the Type column and, through setValueTypeHint, sets the return type
 * the script model expects while the expression is read, edited or validated.
 * RestParameterTableBinder binds a RestParameterUiModel to the rows as an expandable table and to
 * the add and remove tool items, and returns the table binder.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestParameterUiModel;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.ui.model.swt.TableCompositeBinder;
import ch.veltavan.ivy.ui.model.swt.TableModelBinder;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.AbstractTypedViewerColumn;
import ch.veltavan.swt.table.TypedTableViewerColumn;
import ch.veltavan.ui.model.swt.SwtActionModelBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class RestParameterTable extends ScriptableTableComposite<RestParameterTable.Parameter> {

  /**
   * Row value. The cell editors write type, name and value directly as public fields, while the
   * remaining fields are set through chained setters. The no-argument constructor makes a QUERY
   * row with an empty name and value.
   */
  public static class Parameter {
    public enum Type {
      QUERY,
      PATH
    }

    public static Parameter query(String name, String value) {
      return new Parameter(Type.QUERY, name, value);
    }

    public static Parameter path(String name, String value) {
      return new Parameter(Type.PATH, name, value);
    }
    public Type type;
    public String name;
    public String value;

    private QualifiedType valueType;
    public String doc;
    private boolean required;

    public Parameter() {
      this(Type.QUERY, "", "");
    }

    public Parameter(Type type, String name, String value) {
      this.type = type;
      this.name = name;
      this.value = value;
    }

    public Parameter setValueType(QualifiedType type) {
      this.valueType = type;
      return this;
    }

    public Parameter setDoc(String doc) {
      this.doc = doc;
      return this;
    }

    public Parameter setRequired(boolean required) {
      this.required = required;
      return this;
    }

    public Optional<QualifiedType> getValueType() {
      return Optional.ofNullable(valueType);
    }

    /**
     * A blank name makes the row empty whatever its kind or value.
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
      if (Parameter.class != obj.getClass()) {
        return false;
      }
      Parameter other = (Parameter) obj;
      // Kind takes part in equality, so query id=1 and path id=1 are different parameters. Value
      // type, doc and required do not take part, and hashCode uses the same three fields.
      return new EqualsBuilder() //
        .append(this.type, other.type) //
        .append(this.name, other.name) //
        .append(this.value, other.value) //
        .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder()
        .append(this.type)
        .append(this.name)
        .append(this.value)
        .toHashCode();
    }
  }

  private ToolItem addButton;
  private ToolItem removeButton;

  public RestParameterTable(Composite parent, int style) {
    super(parent, style);
    withActionBar();
    addKindColumn();
    addNameColumn();
    addValueTypeColumn();
    addExpressionColumn();
  }

  private void addKindColumn() {
    // Weight 0 gives this column no share of extra width. The editor works with indexes: it reads
    // the enum ordinal, and apply maps the chosen index back to a Type.
    TypedTableViewerColumn<Parameter> column =
    addColumn("Kind", new ColumnWeightData(0, true))
      .withEditingSupport(this::createTypeCellEditor,
        param -> param.type.ordinal(),
        edit -> apply(edit));
    // The custom label provider replaces the text with an icon and a tooltip for the kind.
    column.setLabelProvider(new TypeImageLabelProvider());
  }

  private ComboBoxCellEditor createTypeCellEditor() {
    // Items come from Type.values() in declaration order, so combo index i equals ordinal i.
    var typeEditor = new ComboBoxCellEditor(viewer.getTable(),
            Arrays.stream(Parameter.Type.values()).map(type -> type.name()).toArray(String[]::new));
    TraverseKeyListener.install(typeEditor.getControl(), cellNavigator);
    return typeEditor;
  }

  private static void apply(AbstractTypedViewerColumn.Edited<Parameter> edit) {
    Integer ordinal = (Integer) edit.value;
    if (ordinal.equals(-1)) { // nothing selected in the combo
      return;
    }
    // For example, index 1 selects PATH and index 0 selects QUERY.
    edit.element.type = Parameter.Type.values()[ordinal];
  }

  private void addNameColumn() {
    // The name editor works on the raw name, so the " *" that paramName adds for display is never
    // stored.
    addColumn("Name", new ColumnWeightData(1, true)).withTextProvider(RestParameterTable::paramName)
    .withToolTipProvider(param -> param.doc)
    .withEditingSupport(
      this::createTextCellEditor,
      param -> param.name,
      edit -> edit.element.name = (String) edit.value
    );
  }

  private void addValueTypeColumn() {
    // There is no editing support, so the type is display-only. Its tooltip shows the doc text
    // rather than the qualified name.
    addColumn("Type", new ColumnWeightData(1, true))
      .withTextProvider(param -> param.getValueType().map(QualifiedType::getGenericSimpleName).orElse(null))
      .withToolTipProvider(param -> param.doc);
  }

  private void addExpressionColumn() {
    var colIndex = 3;
    // Sets the row's value type as the required return type before the value is read for editing
    // or validation. Rows without a type clear the hint.
    Function<Parameter, Object> read = param -> {
      setValueTypeHint(param);
      return param.value;
    };
    // Index 3 places this column after Kind, Name and Type. Validation goes through read so each
    // row is checked against its own type, because the script model keeps only one required return
    // type at a time.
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

  private void setValueTypeHint(Parameter param) {
    // An absent type maps to null, which clears a hint left by an earlier row. Otherwise the
    // qualified name is resolved through the class repository, for example java.lang.Integer for
    // the api.version sample.
    getScriptModel().setRequiredReturnType(param.getValueType()
      .map(qt -> getScriptModel().getClassRepository().getIvyClassForName(qt.getName()))
      .orElse(null));
  }

  @Override
  protected void createActionBar(ToolBar actionBar) {
    // RestParameterTableBinder reads these fields, so binding must follow creation of the action
    // bar.
    addButton = createAddButton(actionBar);
    removeButton = createRemoveButton(actionBar);
  }

  private static class TypeImageLabelProvider extends ColumnLabelProvider {
    @Override
    public Image getImage(Object element) {
      // Elements that are not a Parameter get no image and no tooltip.
      if (element instanceof Parameter) {
        Parameter.Type type = ((Parameter)element).type;
        if (Parameter.Type.PATH == type) {
          return (Image) IconFactory.get().getTemplateVar16();
        } else if (Parameter.Type.QUERY == type) {
          return (Image) IconFactory.get().getQueryParameter16();
        }
      }
      return null;
    }

    @Override
    public String getToolTipText(Object element) {
      if (element instanceof Parameter) {
        return ((Parameter)element).type.name();
      }
      return null;
    }

    @Override
    public String getText(Object element) {
      // Returns empty text so the cell shows only the icon.
      return "";
    }
  }

  public static class RestParameterTableBinder {
    public static TableCompositeBinder<Parameter> bind(RestParameterUiModel model, RestParameterTable table) {
      // Unlike the form table, rows are bound as expandable and the resulting binder is returned
      // to the caller.
      var binder = new TableModelBinder(model).toExpandable(table);
      new SwtActionModelBinder(model.add).to(table.addButton);
      new SwtActionModelBinder(model.remove).to(table.removeButton);
      return binder;
    }
  }

  private static String paramName(Parameter param) {
    String name = param.name;
    // For example, a required parameter "city" is displayed as "city *".
    if (param.required) {
      return name + " *";
    }
    return name;
  }

  public static void main(String[] args) {
    RootTestShell.run(RestParameterTable::createTestTable);
  }

  private static RestParameterTable createTestTable(Shell shell) {
    var table = new RestParameterTable(shell, SWT.NONE);
    // New rows in the preview are default QUERY parameters with an empty name and value.
    table.withNewRowSupplier(() -> new RestParameterTable.Parameter());

    List<Parameter> params = new ArrayList<>();
    params.add(Parameter.query("name", "axon"));
    params.add(Parameter.path("api.version", "1")
            .setValueType(new QualifiedType(Integer.class.getName()))
            .setDoc("The Open API version identifier"));
    params.add(Parameter.query("city", "\"Zug\"")
            .setValueType(new QualifiedType(String.class.getName()))
            .setDoc("Filter persons located in the given city"));
    // The sample rows cover both kinds, with and without a value type.
    table.setItems(params);
    return table;
  }
}
