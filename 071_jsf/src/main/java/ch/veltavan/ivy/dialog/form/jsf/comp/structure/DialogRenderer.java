/*
 * Renders a Dialog. Its template gets the id, the header and the rendered header buttons. The
 * dialog's child components, rendered through JsfContainerRenderer from the context's parent
 * lookup, are then inserted with line indentation into the dialogComponents slot.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.action.ButtonRendererFactory;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.stream.Collectors;

public class DialogRenderer extends JsfCompRendererImpl<Dialog> {

  /**
   * Table passed into the render context built for each dialog button.
   */
  private final DataTable linkedTable;

  public DialogRenderer(RenderContext context, Dialog dialog, DataTable table) {
    super(context, dialog);
    this.linkedTable = table;
  }

  @Override
  public String render() {
    var dialog = component();
    var template = TemplateStore.loadTemplate("Dialog");
    // Properties are expanded before the children are inserted, so placeholders inside child
    // markup are not filled with this dialog's values.
    template = TemplateExpander.expand(template, properties(dialog));
    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(dialog));
    return TemplateExpander.expandWithLineIndent(template, "dialogComponents", components);
  }

  /**
   * Each button gets a fresh RenderContext built from the linked table rather than this renderer's
   * context. The rendered buttons are joined with newlines, which gives an empty string when there
   * are none.
   */
  private Map<String, String> properties(Dialog dialog) {
    return Map.of(
        "id", id(),
        "header", unwrap(dialog.getHeader()),
        "buttons", dialog.getButtons().stream()
            .map(btn -> ButtonRendererFactory.create(new JsfCompRendererImpl.RenderContext(linkedTable), btn)
            .render()).collect(Collectors.joining("\n"))
    );
  }
}
