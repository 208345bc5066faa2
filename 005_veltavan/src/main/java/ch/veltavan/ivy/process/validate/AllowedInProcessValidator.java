/*
 * Reports an error when the root process of an element has a kind the chosen rule rejects. A
 * caller sets the rule and its message with notAllowedIn or onlyAllowedIn, both returning this for
 * chaining. It then calls validate, which reads the root process kind and adds the message to the
 * context's result when the rule rejects that kind.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Checks if an element is allowed in the kind of its root process
 */
public class AllowedInProcessValidator {

  /**
   * Read lazily, so validate sees whatever element the configurator or holder returns at that
   * moment.
   */
  private final Supplier<BaseElement> element;
  private final ProcessValidationContext ctx;
  /**
   * Null until a rule is set, so validate must come after notAllowedIn or onlyAllowedIn; a later
   * rule call replaces the earlier one and its message.
   */
  private Predicate<ProcessKind> filter;
  private String message;

  public AllowedInProcessValidator(AbstractProxyElementConfigurator<? extends BaseElement> configurator, ProcessValidationContext ctx) {
    this.element = () -> configurator.getElement();
    this.ctx = ctx;
  }

  public AllowedInProcessValidator(AbstractElementHolder<? extends BaseElement> holder, ProcessValidationContext ctx) {
    this.element = () -> holder.getElement();
    this.ctx = ctx;
  }

  public AllowedInProcessValidator notAllowedIn(String warningMessage, ProcessKind... kinds) {
    this.message = warningMessage;
    this.filter =
            (currentKind) -> Arrays.stream(kinds).anyMatch(currentKind::equals);
    return this;
  }

  /**
   * With no kinds given this rule rejects every kind and always reports, while notAllowedIn with
   * no kinds never reports.
   */
  public AllowedInProcessValidator onlyAllowedIn(String warningMessage, ProcessKind... kinds) {
    this.message = warningMessage;
    this.filter =
            (currentKind) -> Arrays.stream(kinds).noneMatch(currentKind::equals);
    return this;
  }

  public void validate() {
    var currentKind = element.get().getRootProcess().getKind();
    if (filter.test(currentKind)) {
      var msg = ProjectValidatorResult.Message.error()
              .text(message);
      ctx.result().add(msg);
    }
  }

}
