/*
 * Renders the body cell of one data table column. A column that has components and is flagged as
 * an action column becomes either a row of action buttons, or a menu button with menu items plus
 * the confirm dialogs of its delete buttons. Any other column shows its value. In both cases, the
 * last column of an editable table with an add button also receives an add-row button in its
 * header slot. That button adds a row and then opens the table's edit dialog.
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

public class DataTableColumnContentRenderer extends JsfBaseRendererImpl<DataTableColumn> {

  /**
   * Owning table: supplies the editable flag, disabled state, value and edit dialog id, and is
   * passed to each button's render context.
   */
  private final DataTable table;

  public DataTableColumnContentRenderer(JsfCompRendererImpl.RenderContext context, DataTableColumn component, DataTable table) {
    super(context, component);
    this.table = table;
  }

  public String render() {
    var column = component();
    // An action column with no components falls through to the plain value template.
    if (!column.getComponents().isEmpty() && column.getAsActionColumn()) {
      return renderActionColumn();
    } else {
      var contentTemplate = TemplateStore.loadTemplate("DataTableColumn_CONTENT");
      contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "headerAddButton", renderAddButton());
      return TemplateExpander.expand(contentTemplate, Map.of("value", unwrap(column.getValue())));
    }
  }

  private String renderActionColumn() {
    var column = component();
    var contentTemplate = TemplateStore.loadTemplate("DataTableColumn_ACTIONS");
    contentTemplate = TemplateExpander.expand(contentTemplate, columnContentProperties(column));
    contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "headerAddButton", renderAddButton());

    // Every button gets a fresh context tied to the table and carrying this context's
    // injectRowExpressions value. The menu flag is handed to the factory along with the button.
    var buttons = column.getComponents().stream()
        .map(button -> ButtonRendererFactory
             .create(
                 new JsfCompRendererImpl.RenderContext(table, context().injectRowExpressions()),
                 button,
                 column.getActionColumnAsMenu())
             .render())
        .collect(Collectors.joining(""));

    // In menu mode, the buttons slot holds the MenuButton markup plus any confirm dialogs, and the
    // rendered buttons go into menuItemButtons. Filling menuItemButtons last reaches that
    // placeholder whether it sits in the action template or in the inserted menu button markup.
    if (column.getActionColumnAsMenu()) {
      var menuButtonTemplate = TemplateStore.loadTemplate("MenuButton");
      // The disabled attribute is added only when the table's disabled expression is non-empty.
      menuButtonTemplate = TemplateExpander.expandWithLineIndent(menuButtonTemplate, "disabled", table.getDisabled().expression().length() > 0 ?
               ElExpressionUtil.warpInAttr("disabled",table.getDisabled().expression()) : "");

      var confirmDialogs = renderConfirmDialogs(column);

      if (!confirmDialogs.isEmpty()) {
        menuButtonTemplate = menuButtonTemplate + "\n" + confirmDialogs;
      }

      contentTemplate = TemplateExpander.expandWithLineIndent(contentTemplate, "buttons", menuButtonTemplate);
      return TemplateExpander.expandWithLineIndent(contentTemplate, "menuItemButtons", buttons);
    } else {
      return TemplateExpander.expandWithLineIndent(contentTemplate, "buttons", buttons);
    }
  }

  /**
   * Only DELETE buttons with confirmDialog set produce a dialog. Results are joined by newlines,
   * so when there are none the string is empty and nothing is appended to the menu button.
   */
  private String renderConfirmDialogs(DataTableColumn column) {
    return column.getComponents()
        .stream()
        .filter(button -> button.getType() == Button.ButtonType.DELETE && button.getConfirmDialog())
        .map(button -> new DeleteButtonRenderer(
            new JsfCompRendererImpl.RenderContext(table, context().injectRowExpressions()),
            button,
            table,
            column.getActionColumnAsMenu()
            ).renderConfirmDialog())
        .collect(Collectors.joining("\n"));
  }

  /**
   * START alignment yields no class; any other constant X yields "i-justify-x".
   */
  private static Map<String, String> columnContentProperties(DataTableColumn column) {
    var alignment = "";
    if (!DataTableColumn.ActionButtonAlignment.START.equals(column.getActionButtonAlignment())) {
      alignment = "i-justify-" + column.getActionButtonAlignment().name().toLowerCase();
    }
    return Map.of("alignment", alignment);
  }

  private String renderAddButton() {
    // The add button appears only in the column whose cid matches the table's last column, and
    // only when the table is editable and addButton is set.
    if (table.getIsEditable() && table.getAddButton() && table.getComponents().getLast().getCid() == component().getCid()) {
       var addButtonTemplate = TemplateStore.loadTemplate("DataTableColumn_ADD");
       return TemplateExpander.expand(addButtonTemplate, addButtonsProperties());
    }
    return "";
  }

  private Map<String, String> addButtonsProperties() {
    var data = ElExpressionUtil.unwrapEl(table.getValue());
    var dataObj = StringUtils.substringBeforeLast(data, ".");
    var fieldname = StringUtils.substringAfterLast(data, ".");

    // With updateOnChange the whole form is refreshed; otherwise only the table is refreshed,
    // addressed by its JSF id.
    var formUpdateOnChange = table.getUpdateOnChange() ? "@form" : DataTableRenderer.getJsfid(table);

    var disable = unwrap(table.getDisabled());

    // The listener attribute is set only when a listener exists and updateOnChange is true.
    // oncomplete opens the edit dialog widget through the PrimeFaces PF lookup. name falls back to
    // an empty string when the header unwraps to null.
    return Map.of(
        "action", ElExpressionUtil.wrapInEl("ivyFormDataTableBean.addRow(" +dataObj+",'" + fieldname+"','"+table.getEditDialogId()+"')"),
        "update", formUpdateOnChange,
        "disabled", StringUtils.isNotEmpty(disable) ? "disabled=\""+disable+"\"" : "",
        "listener", !unwrap(table.getListener()).isEmpty() && table.getUpdateOnChange() ? ElExpressionUtil.warpInAttr("listener", unwrap(table.getListener())) : "",
        "oncomplete", "PF('"+table.getEditDialogId()+"').show()",
        "name", unwrap(component().getHeader()) != null ? unwrap(component().getHeader()).toString() : ""
    );
  }
}
