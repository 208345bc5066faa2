/*
 * Shared placement check used by several dialog element validators. Through
 * AllowedInProcessValidator, it reports NOT_ALLOWED_IN_PROCESS_MESSAGE when the configured element
 * lies in a process whose kind is not HTML_DIALOG.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class HtmlDialogElementValidator {

  private final AbstractProxyElementConfigurator<? extends BaseElement> configurator;
  private final ProcessValidationContext ctx;

  /**
   * Declared protected and static, so subclasses and same-package code can compare reported
   * messages against this exact text.
   */
  protected final static String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A User Dialog Element should only be used inside a User Dialog.";

  public HtmlDialogElementValidator(
          AbstractProxyElementConfigurator<? extends BaseElement> configurator,
          ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate() {
    validateAllowedInProcess();
  }

  private void validateAllowedInProcess() {
      new AllowedInProcessValidator(configurator, ctx)
      .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.HTML_DIALOG)
      .validate();
  }
}
