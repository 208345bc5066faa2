/*
 * Edits a list of VariableDesc rows in a table with a name column, a type column, an optional
 * description column and add/remove buttons. Each cell edit returns a new VariableDesc derived
 * from the old row instead of changing it. bindTo connects the table to a UiModel: it loads the
 * model's rows, writes every later change back, and installs the project supplier that type
 * resolution uses. ParameterOptions chooses the name column label and whether descriptions are
 * shown.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor.DataTypeCellEditor;
import ch.veltavan.ivy.guiComponents.swt.GetIvyScriptTypeAction;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.model.value.scripting.VariableInfo;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Mutability;
import ch.veltavan.ui.model.UiTableModel;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ParameterTable extends ScriptableTableComposite<VariableDesc>
{
  /**
   * A supplier, read at resolution time; it stays null until bindTo sets it.
   */
  private Supplier<IIvyProject> project;
  private ToolBar actionBar;
  private ToolItem addButton;

  public ParameterTable(Composite parent, int style, ParameterOptions options)
  {
    // Rows are treated as immutable: the editing callbacks below each return a replacement
    // VariableDesc.
    super(parent, style, Mutability.IMMUTABLE);
    addNameColumn(options.nameColumnLabel);
    addTypeColumn();
    if (options.showDescriptionColumn)
    {
      addDescriptionColumn();
    }
    withActionBar();
    // New rows start with an empty name and the type java.lang.String.
    withNewRowSupplier(() -> new VariableDesc("", String.class.getName()));
  }

  @Override
  protected void createActionBar(ToolBar initializedToolbar)
  {
    addButton = createAddButton(initializedToolbar);
    createRemoveButton(initializedToolbar);
    // Stored so StartSignatureComposite's spacer can size itself to this toolbar's width.
    actionBar = initializedToolbar;
  }

  public ToolItem getAddButton()
  {
    return addButton;
  }

  public ToolBar getActionBar()
  {
    return actionBar;
  }

  private final void addNameColumn(String name)
  {
    addColumn(name, new ColumnWeightData(1, true))
            .withTextProvider(VariableDesc::getName)
            .withImmutableStringEditingSupport(this::createTextCellEditor, VariableDesc::getName, this::setName);
  }

  /**
   * Typing "name:type" sets both parts, e.g. "year:Integer" resolves "Integer" through applyType
   * and names the row "year". Only the first colon splits, so "a:b:c" gives the name "a" and the
   * type "b:c".
   */
  private VariableDesc setName(VariableDesc var, String name)
  {
    if (name.contains(":"))
    {
      String type = StringUtils.substringAfter(name, ":");
      var = applyType(var, type);
      return var.setName(StringUtils.substringBefore(name, ":"));
    }
    return var.setName(name);
  }

  private final void addTypeColumn()
  {
    addColumn("Type", new ColumnWeightData(1, true))
            .withTextProvider(var -> var.getType().getGenericSimpleName())
            .withImmutableEditingSupport(this::createTypeCellEditor,
                    var -> var.getType().getName(), this::applyType);
  }

  /**
   * The data type editor is a composite, and traversal handling goes on both the composite and its
   * second child so cell navigation keys work from either; it expects at least two children.
   */
  private CellEditor createTypeCellEditor()
  {
    DataTypeCellEditor dataTypeCellEditor = new DataTypeCellEditor(getTable(), project);

    Composite control = (Composite) dataTypeCellEditor.getControl();
    TraverseKeyListener.install(control, cellNavigator);
    TraverseKeyListener.install(control.getChildren()[1], cellNavigator);
    return dataTypeCellEditor;
  }

  /**
   * The type column's editing support hands the value over as Object, and it is expected to be a
   * String here.
   */
  private VariableDesc applyType(VariableDesc var, Object typeObj)
  {
    return var.setType(toIvyType((String) typeObj));
  }

  /**
   * A null input gives an empty type. Otherwise the text is resolved against the project, and a
   * found class is stored under its meta type's name. An unresolved name or any exception,
   * including a null project supplier before bindTo, keeps the raw text, so an unknown "Foo" stays
   * "Foo".
   */
  private QualifiedType toIvyType(String rawType)
  {
    if (rawType == null)
    {
      return new QualifiedType("");
    }
    try
    {
      GetIvyScriptTypeAction action = new GetIvyScriptTypeAction(rawType, project.get(), getShell());
      action.identifyType();
      IIvyClass<?> ivyClass = action.getType();
      if (ivyClass != null)
      {
        return new QualifiedType(ivyClass.getMetaType().getName());
      }
    }
    catch (Exception ex)
    {
    }
    return new QualifiedType(rawType);
  }

  private void addDescriptionColumn()
  {
    addColumn("Description", new ColumnWeightData(1, true))
            .withTextProvider(variable -> variable.getInfo().getDescription())
            .withImmutableStringEditingSupport(this::createTextCellEditor,
                    variable -> variable.getInfo().getDescription(), ParameterTable::applyDescription);
  }

  /**
   * VariableInfo is handled like the row: setDescription yields a new info, which is then attached
   * through setInfo.
   */
  private static VariableDesc applyDescription(VariableDesc variable, String description)
  {
    VariableInfo newInfo = variable.getInfo().setDescription(description);
    return variable.setInfo(newInfo);
  }

  /**
   * After the initial load, every table change writes the complete current item list back through
   * model.setRows.
   */
  public void bindTo(UiModel model)
  {
    new IvySwtBinder()
            .bind(model)
            .to(this);

    this.setItems(model.getRows());
    addChangeListener(() -> model.setRows(getItems()));
    project = () -> model.project;
  }

  /**
   * Table model that also carries the project used to resolve types; its new-row supplier matches
   * the table's, an empty name with type String.
   */
  public static class UiModel extends UiTableModel<VariableDesc>
  {
    public final IIvyProject project;

    public UiModel(Supplier<List<VariableDesc>> supplier, Consumer<List<VariableDesc>> consumer, IIvyProject project)
    {
      super(supplier, consumer);
      withNewRowSupplier(() -> new VariableDesc("", String.class.getName()));
      this.project = project;
    }
  }

  /**
   * Input parameter tables label the name column "Input Parameter Name" and result tables label it
   * "Name". The enhanced variants add the description column, and DEFAULT has the same settings as
   * defaultResultParameters().
   */
  public static final class ParameterOptions
  {
    private static final String RESULT_PARAMETER_NAME = "Name";
    private final static String INPUT_PARAMETER_NAME = "Input Parameter Name";

    public static final ParameterOptions DEFAULT = new ParameterOptions(RESULT_PARAMETER_NAME, false);

    public static ParameterOptions defaultInputParameters()
    {
      return new ParameterOptions(INPUT_PARAMETER_NAME, false);
    }
    
    public static ParameterOptions enhancedInputParameters()
    {
      return new ParameterOptions(INPUT_PARAMETER_NAME, true);
    }

    public static ParameterOptions defaultResultParameters()
    {
      return new ParameterOptions(RESULT_PARAMETER_NAME, false);
    }
    
    public static ParameterOptions enhancedResultParameters()
    {
      return new ParameterOptions(RESULT_PARAMETER_NAME, true);
    }
    
    private final String nameColumnLabel;
    private final boolean showDescriptionColumn;
    
    private ParameterOptions(String nameColumnLabel, boolean showDescriptionColumn)
    {
      this.nameColumnLabel = nameColumnLabel;
      this.showDescriptionColumn = showDescriptionColumn;
    }
  }

  /**
   * Opens the table alone in a test shell with three sample rows, a "Param" name column and
   * descriptions shown.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(ParameterTable::createTestTable);
  }

  private static ParameterTable createTestTable(Shell shell)
  {
    ParameterTable table = new ParameterTable(shell, SWT.NONE, new ParameterOptions("Param", true));
    table.setItems(Arrays.asList(
            new VariableDesc("firstname", String.class.getName()),
            new VariableDesc("lastname", String.class.getName()),
            new VariableDesc("year", Integer.class.getName())
    ));
    return table;
  }

}
