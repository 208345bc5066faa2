/*
 * Renders a table row's delete button, either directly or behind a confirmation dialog. render
 * picks the Button_CONFIRM or Button_DELETE template and, for a non-menu button with confirmation,
 * appends a ConfirmDialog expanded from the same property map. specificProperties builds the
 * deleteRow action, the update target and the confirmation texts. It also adds a remote-command
 * call, but only when the table has a listener and updates on change.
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

public class DeleteButtonRenderer extends DataTableButtonRenderer
{
  public DeleteButtonRenderer(JsfCompRendererImpl.RenderContext context, Button button, DataTable table, boolean asMenu)
  {
    super(context, button, table, asMenu);
  }

  @Override
  public String render()
  {
    String template = TemplateStore.loadTemplate(component().getConfirmDialog() ? "Button_CONFIRM" : "Button_DELETE");
    String button = TemplateExpander.expand(template, properties());
    // A menu item gets no dialog of its own even when confirmation is enabled.
    if(!asMenu() && component().getConfirmDialog())
    {
      String confirmDialog = renderConfirmDialog();
      return button = button + "\n" + confirmDialog;
    }
    return button;
  }

  /**
   * Uses the full property map, so the dialog's message, header, severity and button labels come
   * from the confirm entries.
   */
  public String renderConfirmDialog()
  {
    String template = TemplateStore.loadTemplate("ConfirmDialog");
    return TemplateExpander.expand(template, properties());
  }

  @Override
  protected Map<String, String> specificProperties()
  {
    String remoteCommandOnComplete = "";
    // The remote command call takes two shapes: with a confirm dialog it is a script fragment
    // appended after a semicolon, otherwise it is a complete oncomplete attribute; for a table JSF
    // id T the fragment is "; remoteCommandT()".
    if(!unwrap(table().getListener()).isEmpty() && table().getUpdateOnChange())
    {
      if(component().getConfirmDialog())
      {
        remoteCommandOnComplete = "; remoteCommand" + DataTableRenderer.getJsfid(table()) + "()";
      }
      else
      {
        remoteCommandOnComplete = "oncomplete=\"remoteCommand" + DataTableRenderer.getJsfid(table()) + "()" + "\"";
      }
    }
    // substring(2, length - 1) drops the first two characters and the last one of the table value,
    // so a value of #{data.rows} leaves data.rows as the first argument of deleteRow; processSelf
    // here always overrides the base entry with @this.
    return Map.ofEntries(
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener",
        ElExpressionUtil.wrapInEl("ivyFormDataTableBean.deleteRow("+table().getValue().substring(2, table().getValue().length() -1)+", currentRow)"))),
      Map.entry("update", ElExpressionUtil.warpInAttr("update",
        table().getUpdateOnChange() ? "@form" : "@([id$=':" + DataTableRenderer.getJsfid(this.table()) + "'])")),
      Map.entry("processSelf", ElExpressionUtil.warpInAttr("process", "@this")),
      Map.entry("remoteCommandOnComplete", remoteCommandOnComplete),

      Map.entry("confirmMessage", ElExpressionUtil.warpInAttr("message",   unwrap(component().getConfirmMessage()))),
      Map.entry("confirmHeader",  ElExpressionUtil.warpInAttr("header",    unwrap(component().getConfirmHeader()))),
      Map.entry("confirmSeverity", ElExpressionUtil.warpInAttr("severity", component().getConfirmSeverity().name().toLowerCase())),
      Map.entry("confirmValue",   ElExpressionUtil.warpInAttr("value",   unwrap(component().getConfirmOkValue()))),
      Map.entry("cancelValue",    ElExpressionUtil.warpInAttr("value",   unwrap(component().getConfirmCancelValue())))
      );
  }
}
