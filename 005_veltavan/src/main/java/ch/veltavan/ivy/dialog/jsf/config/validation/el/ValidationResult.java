/*
 * Pairs a project validator message with its ValidationCode, a parameter and its source.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public record ValidationResult(ProjectValidatorResult.Message message,
        ValidationCode validationCode, Object parameter, String source) {

}
