/*
 * Renders a table row's edit button from the Button_EDIT template. The action calls editRow with
 * the table's value expression stripped of its first two and last characters, the current row, and
 * the edit dialog id. The update target is the form or the table. The listener attribute is set
 * only when the table has a non-empty listener and updates on change, and is empty otherwise.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.table.DataTableRenderer;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class EditButtonRenderer extends DataTableButtonRenderer
{

  public EditButtonRenderer(JsfCompRendererImpl.RenderContext context, Button component, DataTable table, boolean asMenu)
  {
    super(context, component, table, asMenu);
  }

  @Override
  public String render()
  {
    var template = TemplateStore.loadTemplate("Button_EDIT");
    return TemplateExpander.expand(template, properties());
  }

  @Override
  protected Map<String, String> specificProperties()
  {
    String tableValue = table().getValue();

    // For a table value of #{data.rows} and edit dialog id dlg, the body given to wrapInEl is
    // ivyFormDataTableBean.editRow(data.rows, currentRow,'dlg').
    String action = ElExpressionUtil
        .wrapInEl("ivyFormDataTableBean.editRow(" + tableValue.substring(2, tableValue.length() - 1)
            + ", currentRow,'" + table().getEditDialogId() + "')");

    return Map.ofEntries(
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener", action)),
      Map.entry("update", ElExpressionUtil.warpInAttr("update",
        table().getUpdateOnChange() ? "@form" : DataTableRenderer.getJsfid(this.table()))),
      Map.entry("listener", !unwrap(this.table().getListener()).isEmpty() && this.table().getUpdateOnChange()
          ? ElExpressionUtil.warpInAttr("listener", unwrap(this.table().getListener())) : "")
    );
	}
}
