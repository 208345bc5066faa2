/*
 * Renders a Text component as markup by filling its own template with content, style class and
 * behaviour. When the component has an icon, the result is then placed inside the Text_ICON
 * template as its "text" value. The icon step uses the output of the first step, so the two
 * expansions must run in this order.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.output;

import ch.veltavan.ivy.dialog.form.component.output.Text;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class TextRenderer extends JsfCompRendererImpl<Text> {

  public TextRenderer(RenderContext context, Text component) {
    super(context, component);
  }

  @Override
  public String render() {
    var text = component();
    var textTemplate = TemplateStore.loadTemplate(text);
    var textExpanded = TemplateExpander.expand(textTemplate, properties(text));

    // Only a non-blank icon causes wrapping; an empty or whitespace-only icon returns the plain
    // expansion unchanged.
    if (!text.getIcon().isBlank()) {
      var iconTemplate = TemplateStore.loadTemplate("Text_ICON");
      textExpanded = TemplateExpander.expand(iconTemplate, iconProperties(text, textExpanded));
    }
    return textExpanded;
  }

  private Map<String, String> properties(Text text) {
    return Map.of(
        "content", unwrap(text.getContent()),
        "styleClass", styleClass(text, options()),
        "behaviour", new BehaviourRenderer(context(), text).behaviour(text)
    );
  }

  /**
   * Values for the icon wrapper: a BLOCK icon style maps to the "i-flex" class and any other style
   * to an empty string. Behaviour is rendered again here so that the wrapper carries it as well.
   */
  private Map<String, String> iconProperties(Text text, String textExpanded) {
    return Map.of(
        "text", textExpanded,
        "icon", text.getIcon(),
        "iconStyle", text.getIconStyle() == Text.TextIconStyle.BLOCK ? "i-flex" : "",
        "behaviour", new BehaviourRenderer(context(), text).behaviour(text)
    );
  }
}
