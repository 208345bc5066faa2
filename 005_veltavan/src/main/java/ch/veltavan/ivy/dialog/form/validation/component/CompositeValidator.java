/*
 * Checks a composite component: that it names an existing composite of the project, that the named
 * start method exists there, and that each parameter value is a valid expression. Parameters are
 * checked only once the start method has been resolved, so any earlier failure or gap skips them.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.form.component.Composite;
import ch.veltavan.ivy.dialog.form.composite.CompositeHelper;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class CompositeValidator implements ComponentValidator {

  private final Composite composite;

  public CompositeValidator(Composite composite) {
    this.composite = composite;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    var startMethod = validateStartMethod(context, path);
    if (startMethod.isEmpty()) {
      return;
    }
    validateParams(context, path);
  }

  private void validateParams(FormValidationContext context, Path path) {
    // Each parameter is reported under the component's path, then 'parameters', then that
    // parameter's key.
    var paramPath = path.add("parameters");
    composite.getParameters().entrySet().forEach(
        param -> new ExpressionPropertyValidator(context, paramPath.add(param.getKey()))
        .validate(param.getValue().expression()));
  }

  private Optional<IUdMethodDesc> validateStartMethod(FormValidationContext context, Path path) {
    // A blank name is only a warning and stops all further checks.
    if (StringUtils.isBlank(composite.getName())) {
      context.result().add(Message.warn(path, "name")
        .text("Composite is not defined"));
      return Optional.empty();
    }
    // Without a project, for instance in a context built without one, the composite cannot be
    // looked up, so checking stops without a message.
    if (context.context().project() == null) {
      return Optional.empty();
    }
    Optional<IUserDialog> comp = CompositeHelper.composite(context.context().project(), composite.getName());
    if (comp.isEmpty()) {
      context.result().add(Message.error(path, "name")
        .text("Unknown composite '"+composite.getName()+"'"));
      return Optional.empty();
    }
    // A blank start method ends the checks without a message, so the parameters go unchecked as
    // well.
    if (StringUtils.isBlank(composite.getStartMethod())) {
      return Optional.empty();
    }
    // Matched by exact name; the first start method with that name is taken.
    var startMethod = comp.get().getStartMethods().stream()
      .filter(start -> start.getName().equals(composite.getStartMethod()))
      .findFirst();
    // The empty Optional is still returned after the error, so validate skips the parameters.
    if (startMethod.isEmpty()) {
      context.result().add(Message.error(path, "startMethod")
        .text("Unknown composite start method '"+composite.getStartMethod()+"'"));
    }
    return startMethod;
  }
}
