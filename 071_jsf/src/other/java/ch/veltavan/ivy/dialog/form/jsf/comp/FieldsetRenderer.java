/*
 * Renders a fieldset form component as JSF markup from the "Fieldset" template. Its own properties
 * are substituted first. Then the markup of its child components, rendered by a new container
 * renderer, is inserted at the components placeholder with line indentation.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.component.Fieldset;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class FieldsetRenderer extends JsfCompRendererImpl<Fieldset> {

  public FieldsetRenderer(Container parent, Fieldset fieldset) {
    super(parent, fieldset);
  }

  @Override
  public String render() {
    Fieldset fieldset = component();
    String template = TemplateStore.loadTemplate("Fieldset");
    template = TemplateExpander.expand(template, properties(fieldset));
    String components = new JsfContainerRenderer().renderComponentsOf(fieldset);
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Fieldset fieldset) {
    // Collapsed is reported only for a collapsible fieldset, so a non-collapsible fieldset flagged
    // as collapsed still yields "false". Map.of rejects null values, so a null legend fails here
    // instead of rendering an empty label.
    return Map.of("id", id(),
        "collapsible", String.valueOf(fieldset.getCollapsible()),
        "collapsed", fieldset.getCollapsible() ? String.valueOf(fieldset.getCollapsed()) : "false",
        "label", fieldset.getLegend(),
        "behaviour", BehaviourRenderer.render(fieldset));
  }
}
