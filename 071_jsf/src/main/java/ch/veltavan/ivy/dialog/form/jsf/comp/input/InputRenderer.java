/*
 * Renders an input field in two template stages: a type-specific template named Input_ plus the
 * type name is spliced into the component's base template at its input placeholder, then the
 * combined text is expanded with property strings. A missing type falls back to TEXT, e.g.
 * Input_TEXT.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class InputRenderer extends JsfCompRendererImpl<Input> {

  public InputRenderer(RenderContext context, Input component) {
    super(context, component);
  }

  @Override
  public String render() {
    Input input = component();
    var inputType = Optional.ofNullable(input.getType()).orElse(Input.InputType.TEXT);
    String inputTemplate = TemplateStore.loadTemplate("Input_" + inputType.name());
    String baseTemplate = TemplateStore.loadTemplate(input);
    String template = TemplateExpander.expandWithLineIndent(baseTemplate, "input", inputTemplate);
    return TemplateExpander.expand(template, properties(input));
  }

  private Map<String, String> properties(Input input) {
    var renderer = new BehaviourRenderer(context(), input);
    // E-mail inputs always get BehaviourRenderer.renderMessagePart(true) instead of the
    // component's required-message part. The emailValidationMessage entry is filled for every type
    // and falls back to Invalid E-Mail when the unwrapped message is empty.
    return Map.of("id", id(), "label", unwrap(input.getLabel()), "value", unwrap(input.getValue()),
        "behaviour", renderer.behaviour(input),
        "visible", renderer.visible(input),
        "ajaxUpdate", renderer.ajaxUpdate(input),
        "requiredMessage", (input.getType() == Input.InputType.EMAIL) ? BehaviourRenderer.renderMessagePart(true)
            : renderer.renderRequiredMessagePart(input),
        "emailValidationMessage",
        (StringUtils.isEmpty(unwrap(input.getValidationMessage()))) ? "Invalid E-Mail"
            : unwrap(input.getValidationMessage()),
        "numberFormatting", renderNumberFormatting(input),
        "styleClass", styleClass(input, options()));

  }

  /**
   * Returns an empty string for any type other than NUMBER.
   */
  private static String renderNumberFormatting(Input input) {
    if (input.getType() != Input.InputType.NUMBER) {
      return "";
    }
    var props = new ArrayList<String>();

    // Each attribute is emitted only when its source is set, and symbolPosition also needs a
    // non-empty symbol; e.g. decimal places 2 and symbol % with no position give decimalPlaces="2"
    // symbol="%".
    String decimalPlaces =
        input.getDecimalPlaces() != null && !input.getDecimalPlaces().isEmpty()
            ? "decimalPlaces=" + "\"" + input.getDecimalPlaces() + "\""
            : "";
    String symbol =
        input.getSymbol() != null && !input.getSymbol().isEmpty() ? "symbol=" + "\"" + input.getSymbol() + "\""
            : "";
    String symbolPosition =
        !symbol.isEmpty() && input.getSymbolPosition() != null
            ? "symbolPosition=" + "\"" + input.getSymbolPosition() + "\""
            : "";
    props.add(decimalPlaces);
    props.add(symbol);
    props.add(symbolPosition);

    // Blank entries are dropped before joining, so unset attributes leave no stray spaces; a
    // number input with nothing set yields an empty string.
    return props.stream()
        .filter(StringUtils::isNotBlank)
        .collect(Collectors.joining(" "));
  }

}
