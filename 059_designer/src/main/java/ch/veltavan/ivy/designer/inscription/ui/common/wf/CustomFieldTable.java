/*
 * Editable table of custom fields with name, type and expression columns, an action bar with an
 * extra edit button, and CustomField.EMPTY as the template for new rows. Each editing support
 * reads a value from a CustomField and applies an edit by returning the field to store in its
 * place. The name editor proposes predefined names for forElement, and accepting one also sets the
 * row's type. Reading a row's expression for editing first sets the required return type on the
 * shared script model, so the expression is checked against that field's type.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName.ElementType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.CustomFieldValidator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Mutability;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CustomFieldTable extends ScriptableTableComposite<CustomField>
{
  /**
   * Selects which predefined names are proposed and described; CustomFieldsModel.bindTo also
   * copies it to open the matching configuration editor.
   */
  final ElementType forElement;
  /**
   * Package-visible so CustomFieldsModel.bindTo can attach its open action to this button.
   */
  ToolItem openButton;

  public CustomFieldTable(Composite parent, int style, ElementType forElement)
  {
    super(parent, style, Mutability.IMMUTABLE);
    this.forElement = forElement;
    addNameColumn();
    addTypeColumn();
    addExpressionColumn();
    withActionBar();
    withNewRowSupplier(() -> CustomField.EMPTY);
  }

  private void addNameColumn()
  {
    // Column weights are 2, 1 and 3 across the three columns, so the name takes a third of the
    // width, the type a sixth and the expression half.
    addColumn("Name", new ColumnWeightData(2, true))
            .withTextProvider(CustomField::getName)
            .withToolTipProvider(this::getTooltip)
            .withValidator(CaseModifierValidator::isCustomFieldNameValid)
            .withImmutableStringEditingSupport(() -> NameColumnEditor.createEditor(this, forElement, this::proposalAccepted),
                    CustomField::getName, CustomField::setName);
  }

  /**
   * Applies the type of an accepted predefined name to the selected row. It returns unchanged when
   * nothing is selected (index -1) or when the row already has that type. Otherwise it replaces
   * the row with setType's result and resets all items so the table shows it. For example,
   * accepting a NUMBER proposal while row 0 is a STRING field makes row 0 a NUMBER field. The cast
   * holds because NameColumnEditor only creates CustomFieldContentProposal instances.
   */
  private void proposalAccepted(IContentProposal proposal)
  {
    var items = getItems();
    var row = getTable().getSelectionIndex();
    if (row < 0)
    {
      return;
    }
    var item = items.get(row);
    var type = ((CustomFieldContentProposal)proposal).type();
    if (item.getType().equals(type))
    {
      return;
    }
    item = item.setType(type);
    items.set(row, item);
    setItems(items);
  }

  /**
   * Shows the predefined description when the name matches a predefined name for forElement;
   * otherwise it falls back to the name itself.
   */
  private String getTooltip(CustomField field)
  {
    return PredefinedCustomFieldName.valueOfName(field.getName(), this.forElement)
            .map(n -> n.description()).orElse(field.getName());
  }

  private void addTypeColumn()
  {
    addColumn("Type", new ColumnWeightData(1, true))
            .withTextProvider(customField -> customField.getType().capitalizedName())
            .withToolTipProvider(TypeColumnEditor::getTypeToolTipText)
            .withImmutableEditingSupport(() -> TypeColumnEditor.createEditor(this),
                  customField -> customField.getType().capitalizedName(),
                  TypeColumnEditor::applyType);
  }

  private void addExpressionColumn()
  {
    addColumn("Expression", new ColumnWeightData(3, true), 2)
      .withTextProvider(customField -> customField.getExpression().getRawExpression())
      .withTextFont(customField -> IvyScriptEditor.getDefaultCodeFont())
      .withImmutableStringEditingSupport(
              () -> createExpressionTextEditor(),
              this::getExpression,
              this::applyExpression);
  }

  /**
   * Serves as the value reader for the expression editor. Setting the required return type is a
   * side effect, so each row is edited against its own field's type rather than the last one set.
   */
  private String getExpression(CustomField customField)
  {
    var requiredExpressionType = getRequiredExpressionType(customField);
    getScriptModel().setRequiredReturnType(requiredExpressionType);
    return customField.getExpression().getRawExpression();
  }

  /**
   * Resolves the type through the script engine's class repository, with CustomFieldValidator
   * deciding it from the field.
   */
  private IIvyClass<?> getRequiredExpressionType(CustomField customField)
  {
    IIvyScriptClassRepository classRepository = getScriptModel().getEngine().getClassRepository();
    return CustomFieldValidator.getRequiredCustomFieldExpressionType(classRepository, customField);
  }

  private CustomField applyExpression(CustomField customField, String expression)
  {
    return customField.setExpression(new IvyScriptExpression(expression));
  }

  @Override
  protected void createActionBar(ToolBar actionBar)
  {
    super.createActionBar(actionBar);

    // Only the image and tooltip are set here; the button's action comes from
    // CustomFieldsModel.bindTo.
    openButton = new ToolItem(actionBar, SWT.PUSH);
    openButton.setImage(IconFactory.get(actionBar).getEdit(Size.SIZE_16));
    openButton.setToolTipText("Open custom field configuration");
  }

  /**
   * Manual test entry that shows the table in a test shell with two sample rows, one STRING and
   * one NUMBER field.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(CustomFieldTable::createTestTable);
  }

  private static CustomFieldTable createTestTable(Shell shell)
  {
    var table = new CustomFieldTable(shell, 0, ElementType.CASE);
    List<CustomField> params = new ArrayList<>();
    params.add(new CustomField("hello", new IvyScriptExpression("in.hello"), CustomField.Type.STRING));
    params.add(new CustomField("world", new IvyScriptExpression("in.world"), CustomField.Type.NUMBER));
    table.setItems(params);
    return table;
  }

}
