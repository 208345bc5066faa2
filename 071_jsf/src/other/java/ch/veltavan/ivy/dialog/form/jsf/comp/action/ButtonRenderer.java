/*
 * Renders a button component as a single JSF element by filling its template with action, name,
 * icon, processing scope, behaviour and style classes. Unlike the container renderers, it has no
 * child components to insert.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.List;
import java.util.Map;

public class ButtonRenderer extends JsfCompRendererImpl<Button> {

  public ButtonRenderer(Container parent, Button button) {
    super(parent, button);
  }

  @Override
  public String render() {
    Button button = component();
    String template = TemplateStore.loadTemplate(button);
    return TemplateExpander.expand(template, properties(button));
  }

  private Map<String, String> properties(Button button) {
    // When the button processes only itself, the template receives the attribute text
    // process="@this", and otherwise an empty string. The variant adds one extra class built from
    // its lowercased constant name, so a PRIMARY variant gives ui-button-primary, next to the
    // classes derived from the button and options.
    return Map.of("id", id(),
        "action", button.getAction(),
        "name", button.getName(),
        "icon", button.getIcon(),
        "processSelf", button.getProcessOnlySelf() ? "process=\"@this\"" : "",
        "behaviour", BehaviourRenderer.render(button),
        "styleClass", styleClass(button, options(), List.of("ui-button-" + button.getVariant().name().toLowerCase())));
  }
}
