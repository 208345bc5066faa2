/*
 * Checks a JSF search expression, such as a for, update or process target, and returns warnings
 * for unknown keywords, malformed keyword parameters, unclosed PrimeFaces selectors, and whatever
 * the id checks report. The value is first split into segments, on whitespace and commas only when
 * separators are allowed. Any segment containing '@' is then split again on colons that lie
 * outside parentheses. Segments that begin with '@' go to the keyword checks, and all others go to
 * the IdValidator built for the same attribute. The results of all segments are concatenated in
 * order.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfKeyword;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SearchExpressionValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID =
          new ValidationCode("search-expression-validator");
  public static final String MSG_TEMPLATE_INVALID_KEYWORD = "Invalid keyword '%s'";
  public static final String MSG_TEMPLATE_INVALID_PARAMETER = "Invalid parameter for '%s'";
  public static final String MSG_TEMPLATE_MISSING_PARAMETER = "Missing parameter for '%s'";
  public static final String MSG_TEMPLATE_INVALID_PFS = "Invalid PrimeFaces Selector '%s'";

  /**
   * Receives each segment that does not start with '@', trimmed, together with the caller's
   * disabled validator codes.
   */
  private final IdValidator idValidator;
  /**
   * When true, one attribute may list several targets; the factory passes true for update and
   * process and false for for.
   */
  private final boolean allowSeparator;

  public SearchExpressionValidator(XmlAttribute attribute, boolean allowSeparator, XhtmlValidationContext documentContext) {
    idValidator = new IdValidator(attribute, documentContext);
    this.allowSeparator = allowSeparator;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // With separators allowed, 'form:name @parent' becomes 'form:name' and '@parent'; otherwise
    // the whole value stays one segment.
    List<String> segments = allowSeparator ? // allow multiple keywords concatenated
            Arrays.asList(value.split("[\\s,]+")) // split by white space and comma
            : List.of(value);
    // A mixed segment such as 'form:@parent' is split into 'form' and '@parent' so the keyword is
    // checked on its own, while segments without '@' stay whole so plain ids keep their colons.
    segments = segments.stream()
            .map(segment -> segment.contains("@") // parse PrimeFaces Selector with embedded modifier
                    ? splitSegments(segment) // split by colon if not embedded in parentheses
                    : List.of(segment)) // or just pass given segment
            .flatMap(Collection::stream)
            .toList();

    // Trimming here matters when separators are off, because the single segment then keeps any
    // surrounding spaces.
    return segments.stream()
            .map(k -> k.startsWith("@") ?
                    validateKeyword(k.trim()) :
                    idValidator.validate(k.trim(), disabledValidators))
            .flatMap(Collection::stream)
            .toList();
  }

  static List<String> splitSegments(String value) {
    var parts = new ArrayList<String>();
    var sb = new StringBuilder();
    var depth = 0;

    for (var i = 0; i < value.length(); i++) {
      var c = value.charAt(i);
      if (c == '(') {
        depth += 1;
      } else if (c == ')') {
        depth = Math.max(0, depth - 1);
      }
      if (c == ':' && depth == 0 && i != 0) {
        parts.add(sb.toString());
        sb.setLength(0);
      } else {
        sb.append(c);
      }
    }
    parts.add(sb.toString());
    return parts;
  }

  /**
   * Looks the keyword up by its full value. Only CHILD, ROW, WIDGETVAR, ID and PRIMEFACES_SELECTOR
   * get parameter checks, and other known keywords pass. An unknown keyword yields one warning
   * spanning the whole value.
   */
  public static List<ValidationResult> validateKeyword(String value) {
    var validator = JsfKeyword.getByLabel(value);
    if (validator != null) {
      return switch (validator) {
        case CHILD, ROW ->
                validateParameterNumber(validator, value);
        case WIDGETVAR, ID ->
                validateParameterId(validator, value);
        case PRIMEFACES_SELECTOR ->
                validatePrimeFacesSelector(value);
        default -> List.of();
      };
    }
    return List.of(new ValidationResult(
            warn(0, value.length())
                    .text(MSG_TEMPLATE_INVALID_KEYWORD.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
  }

  /**
   * Removes every occurrence of the label and expects exactly '(digits)' to remain. With '(2)'
   * left the value passes; with nothing left the parameter is missing; with '(x)' or '(2' left it
   * is invalid.
   */
  private static List<ValidationResult> validateParameterNumber(JsfKeyword keyword, String value) {
    var parameter = value.replace(keyword.label, "");
    if (parameter.length() == 0) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_MISSING_PARAMETER.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    if (!parameter.matches("\\(\\d+\\)")) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_INVALID_PARAMETER.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }

  private static List<ValidationResult> validateParameterId(JsfKeyword keyword, String value) {
    var parameter = value.replace(keyword.label, ""); // extract parameter
    if (parameter.length() == 0) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_MISSING_PARAMETER.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    // Ids may use word characters, colon, dot and hyphen, so '(form:name-1)' passes while '(a b)'
    // does not.
    if (!parameter.matches("\\([\\w:.-]+\\)")) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_INVALID_PARAMETER.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }

  private static List<ValidationResult> validatePrimeFacesSelector(String value) {
    // For PrimeFaces-Selector we explicitly check only if it is not closed
    if (!value.endsWith(")")) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_INVALID_PFS.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }
}
