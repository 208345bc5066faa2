/*
 * Renders a Fieldset by filling the Fieldset template with id, label, collapse flags and
 * behaviour. It then inserts the fieldset's rendered child components with line indentation into
 * the components slot. Properties go first, so child markup is not touched by this fieldset's
 * substitution.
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

  public FieldsetRenderer(RenderContext context, Fieldset fieldset) {
    super(context, fieldset);
  }

  @Override
  public String render() {
    var fieldset = component();
    var template = TemplateStore.loadTemplate("Fieldset");
    template = TemplateExpander.expand(template, properties(fieldset));
    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(fieldset));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  /**
   * collapsed is forced to "false" unless the fieldset is collapsible; for example, collapsible
   * false with collapsed true still yields "false".
   */
  private Map<String, String> properties(Fieldset fieldset) {
    return Map.of(
        "id", id(),
        "collapsible", String.valueOf(fieldset.getCollapsible()),
        "collapsed", fieldset.getCollapsible() ? String.valueOf(fieldset.getCollapsed()) : "false",
        "label", unwrap(fieldset.getLabel()),
        "behaviour", new BehaviourRenderer(context(), fieldset).behaviour(fieldset)
    );
  }
}
