/*
 * Renders a fieldset by filling its template with id, label, collapse flags and behaviour. It then
 * inserts the rendered child components at the components placeholder with line indentation.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Fieldset;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class FieldsetRenderer extends JsfCompRendererImpl<Fieldset> {

  public FieldsetRenderer(RenderContext context, Fieldset component) {
    super(context, component);
  }

  @Override
  public String render() {
    var fieldset = component();
    var template = TemplateStore.loadTemplate("Fieldset");
    template = TemplateExpander.expand(template, properties(fieldset));

    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(fieldset));
    // Insertion runs after expansion, so child markup is not subject to this fieldset's
    // placeholder substitution.
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Fieldset fieldset) {
    // collapsed is forced to "false" whenever the fieldset is not collapsible, so a stored
    // collapsed flag has no effect in that case.
    return Map.of(
            "id", id(),
            "collapsible", String.valueOf(fieldset.getCollapsible()),
            "collapsed", fieldset.getCollapsible() ? String.valueOf(fieldset.getCollapsed()) : "false",
            "label", unwrap(fieldset.getLabel()),
            "behaviour", new BehaviourRenderer(context(), fieldset).behaviour(fieldset)
    );
  }
}
