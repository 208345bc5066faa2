/*
 * Renders the save button of a table's edit dialog together with a default command, both expanded
 * from the same property map. The action passes the table's value expression, with its EL wrapping
 * removed by unwrapEl, as a quoted string to saveCurrentRow, and the whole form is updated.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class DialogSaveButtonRenderer extends DataTableButtonRenderer
{

  public DialogSaveButtonRenderer(JsfCompRendererImpl.RenderContext context, Button component, DataTable table, boolean asMenu)
  {
    super(context, component, table, asMenu);
  }

  @Override
  public String render()
  {
    var buttonTemplate = TemplateStore.loadTemplate("Button");
    var button = TemplateExpander.expand(buttonTemplate, properties());

    var defaultCommandTemplate = TemplateStore.loadTemplate("DefaultCommand");
    var defaultCommand = TemplateExpander.expand(defaultCommandTemplate, properties());

    // Both parts are trimmed and joined by one newline, with a trailing newline, so whitespace
    // around the templates does not reach the output.
    return String.join("\n", button.trim(), defaultCommand.trim())+"\n";
	}

  @Override
  protected Map<String, String> specificProperties()
  {
    return Map.ofEntries(
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener",
          "#{ivyFormDialogBean.saveCurrentRow('"+ElExpressionUtil.unwrapEl(this.table().getValue())+"')}")),
      Map.entry("update", ElExpressionUtil.warpInAttr("update", "@form"))
    );
  }

}
