/*
 * Checks a whitespace-separated list of targets. Entries starting with "@" must equal one of four
 * keyword labels. Every other entry goes to an id validator built for the same attribute and
 * context. Results of all entries are joined in entry order.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfKeyword;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ExecuteRenderValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("execute-render-validator");

  private final String MSG_TEMPLATE = "Invalid keyword '%s'";
  /**
   * Compared case-sensitively with the whole segment, so a keyword with any extra character is
   * rejected.
   */
  private final List<String> allowedKeywords = List.of(JsfKeyword.THIS.label, JsfKeyword.FORM.label, JsfKeyword.ALL.label, JsfKeyword.NONE.label);
  private final IdValidator idValidator;

  public ExecuteRenderValidator(XmlAttribute attribute, XhtmlValidationContext context) {
    idValidator = new IdValidator(attribute, context);
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    // Disabling this id stops both the keyword check and the id lookups, while the same set is
    // passed on, so disabling "id-validator" alone silences just the lookups.
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // Any run of whitespace, including tabs and line breaks, separates segments.
    return Arrays.stream(value.trim().split("\\s+"))
            .map(segment -> validateSegment(segment.trim(), disabledValidators))
            .flatMap(Collection::stream)
            .toList();
  }

  private List<ValidationResult> validateSegment(String segment, Set<String> disabledValidators) {
    // Warning ranges are relative to the segment, not to its offset in the full value. An empty
    // value yields one empty segment, which goes to the id validator.
    if (segment.startsWith("@")) {
      if (allowedKeywords.contains(segment)) {
        return List.of();
      }
      return List.of(
              new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, segment.length())
                              .text(MSG_TEMPLATE.formatted(segment)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    return idValidator.validate(segment, disabledValidators);
  }
}
