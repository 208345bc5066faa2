/*
 * Renders a button by filling the Button template with a property map. properties() merges
 * baseProperties() with specificProperties(), with the latter winning on shared keys. Subclasses
 * override either half to change tag, action, update target or styling while keeping id, name,
 * icon, behaviour and process.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class DefaultButtonRenderer extends JsfCompRendererImpl<Button>
{
	public DefaultButtonRenderer(JsfCompRendererImpl.RenderContext context, Button button) {
		super(context, button);
	}

	@Override
	public String render() {
		String template = TemplateStore.loadTemplate("Button");
		return TemplateExpander.expand(template, properties());
	}

	protected Map<String, String> properties()
	{
		// Specific entries are put last so they overwrite base entries with the same key; for
		// example, DeleteButtonRenderer's processSelf of @this replaces the base one.
		var props = new HashMap<>(baseProperties());
		props.putAll(specificProperties());
		return props;
	}

	protected Map<String, String> baseProperties()
  {
    // The name is unwrapped against the data table row before it becomes the value attribute;
    // processSelf is @this only when the button processes just itself, otherwise an empty value is
    // wrapped.
    return Map.ofEntries(
        Map.entry("id", id()),
        Map.entry("name", ElExpressionUtil.warpInAttr("value", unwrap(component().getName()).isEmpty() ? "" : "" + unwrap(component().getName()))),
        Map.entry("icon", ElExpressionUtil.warpInAttr("icon", component().getIcon())),
        Map.entry("behaviour", new BehaviourRenderer(context(), (Form.VisibleComponent) component()).behaviour((Form.DisabledComponent) component())),
        Map.entry("processSelf", ElExpressionUtil.warpInAttr("process", component().getProcessOnlySelf() ? "@this" : ""))
    );
  }

  protected Map<String, String> specificProperties()
  {
    // Outside a table the button always updates the whole form after its action listener runs.
    return Map.ofEntries(
      Map.entry("tag", "commandButton"),
      Map.entry("styleClass", ElExpressionUtil.warpInAttr("styleClass",
        styleClass(component(), options(), DefaultButtonRenderer.buildStyleClassList(component())))),
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener", unwrap(component().getAction()))),
      Map.entry("update", ElExpressionUtil.warpInAttr("update", "@form"))
    );
	}

	/**
	 * Builds CSS classes from variant, style and rounding, filtering out the nulls produced for
	 * SOLID style or a non-rounded button; for example, a SOLID, non-rounded button yields a
	 * single entry, ui-button- plus the lowercased variant name.
	 */
	public static List<String> buildStyleClassList(Button button)
	{
	  return Stream.of(
  	  "ui-button-"+button.getVariant().name().toLowerCase(),
  	  Button.ButtonStyle.SOLID.equals(button.getStyle()) ? null : "ui-button-"+button.getStyle().name().toLowerCase(),
  	  button.getRounded() ? "rounded-button" : null
  	)
	  .filter(Objects::nonNull)
	  .toList();
	}
}
