/*
 * Renders a dialog whose header and buttons come from properties and whose body is the rendered
 * children of the dialog. Each button is rendered with a fresh context built from the linked data
 * table rather than with this renderer's own context.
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

  private final DataTable linkedTable;

  public DialogRenderer(RenderContext context, Dialog component, DataTable table) {
    super(context, component);
    this.linkedTable = table;
  }

  @Override
  public String render() {
    var dialog = component();
    var template = TemplateStore.loadTemplate("Dialog");
    template = TemplateExpander.expand(template, properties(dialog));

    // Children are spliced in only after property expansion, so their markup is not scanned for
    // this dialog's placeholders.
    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(dialog));
    return TemplateExpander.expandWithLineIndent(template, "dialogComponents", components);
  }

  private Map<String, String> properties(Dialog dialog) {
    // Buttons are joined by newlines, so a dialog with no buttons yields an empty buttons value.
    return Map.of(
            "id", id(),
            "header", unwrap(dialog.getHeader()),
            "buttons", dialog.getButtons().stream().map(btn ->
                    ButtonRendererFactory.create(new RenderContext(linkedTable), btn).render()
            ).collect(Collectors.joining("\n"))
    );
  }

}
