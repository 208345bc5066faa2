/*
 * An SWT table for editing a request start's custom fields, with a Name column, a Value column and
 * an action bar that gains an open button. Rows are immutable StartCustomField values. Editing a
 * cell builds a replacement field from the old one and the new text instead of changing the row.
 * New rows start with an empty name and an empty macro. main shows the table in a test shell with
 * two sample rows.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.NameColumnEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.config.event.start.request.RequestValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Mutability;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class StartCustomFieldTable extends ScriptableTableComposite<StartCustomField>
{
  /**
   * This field is package-private so StartCustomFieldModel can bind its open action to it. It is
   * assigned in createActionBar.
   */
  ToolItem openButton;

  public StartCustomFieldTable(Composite parent, int style)
  {
    super(parent, style, Mutability.IMMUTABLE);
    addNameColumn();
    addValueColumn();

    withActionBar();
    withNewRowSupplier(() -> new StartCustomField("", new MacroExpression("")));
  }

  private void addNameColumn()
  {
    // The name column has weight 2 against 3 for the value column. Names are checked with
    // RequestValidator.isCustomFieldNameValid, and the editor comes from NameColumnEditor for
    // start fields. An edit keeps the field's value and replaces only its name.
    addColumn("Name", new ColumnWeightData(2, true))
            .withTextProvider(StartCustomField::getName)
            .withToolTipProvider(this::getTooltip)
            .withValidator(RequestValidator::isCustomFieldNameValid)
            .withImmutableStringEditingSupport(() -> NameColumnEditor.createEditor(this, PredefinedCustomFieldName.ElementType.START),
                    StartCustomField::getName, (field, newValue) -> new StartCustomField(newValue, field.getValue()));
  }

  /**
   * The tooltip is the description of the predefined start custom field with this name. When no
   * predefined field matches, the tooltip falls back to the name itself.
   */
  private String getTooltip(StartCustomField field)
  {
    return PredefinedCustomFieldName
           .valueOfName(field.getName(), PredefinedCustomFieldName.ElementType.START)
           .map(n -> n.description())
           .orElse(field.getName());
  }

  private void addValueColumn()
  {
    // The value column shows and edits the raw macro text, drawn in the IvyScript editor's default
    // font.
    addColumn("Value", new ColumnWeightData(3, true), 1)
            .withTextProvider(this::getValue)
            .withTextFont(field -> IvyScriptEditor.getDefaultTextFont())
            .withImmutableStringEditingSupport(this::createMacroTextEditor, this::getValue, this::applyValue);
  }

  private String getValue(StartCustomField field)
  {
    return field.getValue().getRawMacro();
  }

  /**
   * Returns a new field that keeps the old name and wraps the edited text in a new
   * MacroExpression.
   */
  private StartCustomField applyValue(StartCustomField field, String newValue)
  {
    return new StartCustomField(field.getName(), new MacroExpression(newValue));
  }

  @Override
  protected void createActionBar(ToolBar actionBar)
  {
    // The super call comes first, so the base action bar items are created before the open button
    // is appended after them.
    super.createActionBar(actionBar);
    openButton = new ToolItem(actionBar, SWT.PUSH);
    openButton.setImage(IconFactory.get(actionBar).getEdit(Size.SIZE_16));
    openButton.setToolTipText("Open custom field configuration");
  }

  public static void main(String[] args)
  {
    RootTestShell.run(StartCustomFieldTable::createTestTable);
  }

  /**
   * Builds a table with two sample rows for the test shell started by main.
   */
  private static StartCustomFieldTable createTestTable(Shell shell)
  {
    var table = new StartCustomFieldTable(shell, 0);
    List<StartCustomField> params = new ArrayList<>();
    params.add(new StartCustomField("cssIcon", new MacroExpression("si si-user")));
    params.add(new StartCustomField("label", new MacroExpression("sugus")));
    table.setItems(params);
    return table;
  }

}
