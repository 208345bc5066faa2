/*
 * Checks that an include or template path points to an xhtml file that can be resolved. The value
 * is trimmed and must end in '.xhtml' in any letter case. It is accepted at once when it is one of
 * the built-in form paths. Otherwise it is resolved through XhtmlPathResolver against the project
 * and the current file's path.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlPathResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;

import java.util.List;
import java.util.Set;

public class XhtmlPathValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("xhtml-path-validator");
  public static final String MSG_TEMPLATE_NOT_XHTML = "Provided file is not an xhtml file '%s'";
  public static final String MSG_TEMPLATE_INVALID_PATH = "Provided file could not be found '%s'";

  /**
   * Well known xhtml paths that are accepted without resolving them.
   */
  public static final List<String> KNOWN_PATHS =
          List.of("/ivy-form/layouts/form.xhtml",
                  "/ivy-form/layouts/includes/exception.xhtml",
                  "/ivy-form/layouts/includes/exception-details.xhtml",
                  "/ivy-form/layouts/includes/progress-loader.xhtml");

  private final XhtmlValidationContext documentContext;

  public XhtmlPathValidator(XhtmlValidationContext documentContext) {
    this.documentContext = documentContext;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // Trimming comes first, so the suffix test, the known-path match and the warning span all use
    // the trimmed text: ' /a.xhtml ' is checked as '/a.xhtml'.
    value = value.trim();
    if (!value.toLowerCase().endsWith(".xhtml")) {
      return List.of(new ValidationResult(
            warn(0, value.length()).text(MSG_TEMPLATE_NOT_XHTML.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    // This comparison is exact and case-sensitive, unlike the suffix test above.
    if (KNOWN_PATHS.contains(value)) {
      return List.of();
    }
    // Resolution uses the project and the current file's path; an empty result gives the not-found
    // warning.
    var file = new XhtmlPathResolver(value, documentContext.project(), documentContext.filePath()).resolve();
    if (file.isEmpty()) {
      return List.of(new ValidationResult(
              warn(0, value.length())
                      .text(MSG_TEMPLATE_INVALID_PATH.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }
}
