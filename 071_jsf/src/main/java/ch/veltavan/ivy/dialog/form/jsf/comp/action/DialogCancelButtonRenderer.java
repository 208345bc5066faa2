/*
 * Renders the cancel button of a table's edit dialog, whose action closes the dialog through
 * ivyFormDialogBean and re-renders the whole form. Tag, styling, name and the other base
 * properties come from DataTableButtonRenderer.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;

import java.util.Map;

public class DialogCancelButtonRenderer extends DataTableButtonRenderer
{
  public DialogCancelButtonRenderer(JsfCompRendererImpl.RenderContext context, Button component, DataTable table, boolean asMenu)
  {
    super(context, component, table, asMenu);
  }


  @Override
  protected Map<String, String> specificProperties()
  {
    return Map.ofEntries(
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener", "#{ivyFormDialogBean.closeDialog()}")),
      Map.entry("update", ElExpressionUtil.warpInAttr("update", "@form"))
    );
  }
}
