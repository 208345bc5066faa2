/*
 * Renders a submit button outside a data table: the usual Button template followed by a
 * DefaultCommand, both expanded from the same properties, trimmed and joined by a newline with a
 * trailing newline.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

public class SubmitButtonRenderer extends DefaultButtonRenderer
{

	public SubmitButtonRenderer(JsfCompRendererImpl.RenderContext context, Button button)
  {
    super(context, button);
  }

	@Override
  public String render() {
	  var buttonTemplate = TemplateStore.loadTemplate("Button");
	  var button = TemplateExpander.expand(buttonTemplate, properties());

	  var defaultCommandTemplate = TemplateStore.loadTemplate("DefaultCommand");
	  // The default command gets the same map, so it sees the same id, action and update values as
	  // the button above.
	  var defaultCommand = TemplateExpander.expand(defaultCommandTemplate, properties());

	  return String.join("\n", button.trim(), defaultCommand.trim())+"\n";
  }
}
