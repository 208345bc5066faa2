/*
 * Produces the cell markup for one column of a data table by loading XHTML templates and filling
 * their placeholders. A column flagged as an action column that has child buttons renders each
 * button through ButtonRendererFactory. The buttons are placed either inline or behind a menu
 * button, and the menu variant also appends confirm dialogs for delete buttons. Any other column
 * shows its value. The last column of an editable table with the add-button option also gets an
 * add-row button in its header slot. That button calls ivyFormDataTableBean.addRow and opens the
 * table's edit dialog on completion.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.table;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfBaseRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.action.ButtonRendererFactory;
import ch.veltavan.ivy.dialog.form.jsf.comp.action.DeleteButtonRenderer;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DataTableColumnContentRenderer extends JsfBaseRendererImpl<DataTableColumn>
{
  /**
   * The owning table supplies the editable, add-button, disabled, listener, update and edit-dialog
   * settings used here.
   */
  private final DataTable table;

  public DataTableColumnContentRenderer(JsfCompRendererImpl.RenderContext context, DataTableColumn component,
          DataTable table) {
    super(context, component);
    this.table = table;
  }

  public String render()
  {
    var column = component();
    // Both conditions are required, so an action column without buttons falls back to plain value
    // rendering.
    if (!column.getComponents().isEmpty() && column.getAsActionColumn())
    {
      return renderActionColumn();
    }

    var contentTemplate = TemplateStore.loadTemplate("DataTableColumn_CONTENT");
    // fill it
    contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "headerAddButton",
            renderAddButton());
    return TemplateExpander.expand(contentTemplate, Map.of("value", unwrap(column.getValue())));
  }

  private String renderActionColumn()
  {
    var column = component();

    var contentTemplate = TemplateStore.loadTemplate("DataTableColumn_ACTIONS");
    // fill it
    contentTemplate = TemplateExpander.expand(contentTemplate, columnContentProperties(column));
    contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "headerAddButton",
            renderAddButton());
    // Each button gets a context for the table with row expressions injected, so its expressions
    // refer to the current row. The outputs are concatenated with no separator.
    String buttons = column.getComponents().stream()
            .map(button -> ButtonRendererFactory
                    .create(new JsfCompRendererImpl.RenderContext(table, context().injectRowExpressions()), button, column.getActionColumnAsMenu())
                    .render())
            .collect(Collectors.joining(""));
    if (column.getActionColumnAsMenu())
    {
      var menuButtonTemplate = TemplateStore.loadTemplate("MenuButton");
      // The disabled attribute is added only when the table's disabled expression is non-empty, so
      // the menu button follows the table's disabled state.
      menuButtonTemplate = TemplateExpander.expandWithLineIndent(menuButtonTemplate, "disabled",
              table.getDisabled().expression().length() > 0
                      ? ElExpressionUtil.warpInAttr("disabled", table.getDisabled().expression()) : "");
      String confirmDialogs = renderConfirmDialogs(column);
      if (!confirmDialogs.isEmpty())
      {
        // Confirm dialogs go after the menu button and are separated by a newline, so they become
        // part of the "buttons" slot.
        menuButtonTemplate += "\n" + confirmDialogs;
      }
      contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "buttons",
              menuButtonTemplate);
      // In menu mode the "buttons" slot holds the menu button, and the individual button markup
      // fills "menuItemButtons" instead.
      return TemplateExpander.expandWithLineIndent(contentTemplate, "menuItemButtons", buttons);
    }
    return TemplateExpander.expandWithLineIndent(contentTemplate, "buttons", buttons);
  }

  private String renderConfirmDialogs(DataTableColumn column)
  {
    return column.getComponents().stream()
            .filter(button -> button.getType() == Button.ButtonType.DELETE && button.getConfirmDialog())
            .map(button -> new DeleteButtonRenderer(new JsfCompRendererImpl.RenderContext(table, context().injectRowExpressions()),
                    button, table, column.getActionColumnAsMenu()).renderConfirmDialog())
            .collect(Collectors.joining("\n"));
  }

  private static Map<String, String> columnContentProperties(DataTableColumn column)
  {
    var alignment = "";
    // START adds no class. Any other constant yields "i-justify-" followed by its lowercased name.
    if (!DataTableColumn.ActionButtonAlignment.START.equals(column.getActionButtonAlignment()))
    {
      alignment = "i-justify-" + column.getActionButtonAlignment().name().toLowerCase();
    }
    return Map.of("alignment", alignment);
  }

  private String renderAddButton()
  {
    // the add button is only rendered in the last column
    if (table.getIsEditable() && table.getAddButton()
            && table.getComponents().getLast().getCid() == component().getCid())
    {
      var addButtonTemplate = TemplateStore.loadTemplate("DataTableColumn_ADD");
      return TemplateExpander.expand(addButtonTemplate, addButtonsProperties());
    }
    return "";
  }

  private Map<String, String> addButtonsProperties()
  {
    var data = ElExpressionUtil.unwrapEl(table.getValue());
    // For an unwrapped value "data.person.addresses" this gives dataObj "data.person" and
    // fieldname "addresses". With no dot, dataObj is the whole string and fieldname is empty.
    var dataObj = StringUtils.substringBeforeLast(data, ".");
    var fieldname = StringUtils.substringAfterLast(data, ".");
    // The whole form is updated when the table updates on change. Otherwise only the table,
    // addressed by its id, is updated.
    var formUpdateOnChange = table.getUpdateOnChange() ? "@form" : DataTableRenderer.getJsfid(table);
    var disable = unwrap(table.getDisabled());
    return Map.of(
            "action",
            ElExpressionUtil.wrapInEl("ivyFormDataTableBean.addRow(" + dataObj + ",'" + fieldname + "','" + table.getEditDialogId() + "')"),
            "update", formUpdateOnChange,
            "disabled", StringUtils.isNotEmpty(disable) ? "disabled=\"" + disable + "\"" : "",
            "listener", (!unwrap(table.getListener()).isEmpty() && table.getUpdateOnChange()) ? ElExpressionUtil.warpInAttr("listener", unwrap(table.getListener())) : "",
            "oncomplete", "PF('" + table.getEditDialogId() + "').show()",
            "name", unwrap(component().getHeader()) != null ? unwrap(component().getHeader()) : "");
  }
}
