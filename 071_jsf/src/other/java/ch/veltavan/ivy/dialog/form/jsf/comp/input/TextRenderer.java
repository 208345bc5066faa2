/*
 * Renders a text component by expanding its template with content, style class and behaviour. When
 * the text has an icon, that expanded markup is then passed as the text value into the "Text_ICON"
 * template, so the icon wrapper encloses the text markup.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.component.input.Text;
import ch.veltavan.ivy.dialog.form.component.input.Text.TextIconStyle;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class TextRenderer extends JsfCompRendererImpl<Text> {

  public TextRenderer(Container parent, Text component) {
    super(parent, component);
  }

  @Override
  public String render() {
    Text text = component();
    String textTemplate = TemplateStore.loadTemplate(text);
    String textExpanded = TemplateExpander.expand(textTemplate, properties(text));
    // A blank icon, including whitespace only, skips the wrapper and returns the plain text
    // markup.
    if (!text.getIcon().isBlank()) {
      String iconTemplate = TemplateStore.loadTemplate("Text_ICON");
      textExpanded = TemplateExpander.expand(iconTemplate, iconProperties(text, textExpanded));
    }
    return textExpanded;
  }

  private Map<String, String> properties(Text text) {
    return Map.of("content", text.getContent(),
        "styleClass", styleClass(text, options()),
        "behaviour", BehaviourRenderer.render(text));
  }

  private Map<String, String> iconProperties(Text text, String textExpanded) {
    // Only the BLOCK icon style adds the i-flex class, and any other style gives an empty value.
    // Behaviour is rendered again here, so the wrapper gets its own behaviour markup.
    return Map.of("text", textExpanded,
        "icon", text.getIcon(),
        "iconStyle", text.getIconStyle() == TextIconStyle.BLOCK ? "i-flex" : "",
        "behaviour", BehaviourRenderer.render(text));
  }
}
