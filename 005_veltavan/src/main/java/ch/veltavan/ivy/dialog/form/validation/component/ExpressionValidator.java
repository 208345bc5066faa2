/*
 * Checks one form-component EL expression and returns the problems found, or an empty list when
 * there are none. With no dialog, it only looks at the first dotted segment of the expression.
 * With a dialog, it evaluates the expression through FormElExecutor. Expressions starting with
 * "item" are resolved against the collection set by parentValue. When expected types are set, the
 * resolved type must match one of them. Both builder setters fill fields that validate reads, so
 * they must be called before validate.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.validation.Severity;

import java.util.List;
import java.util.stream.Collectors;

import javax.el.ELException;
import javax.el.MethodNotFoundException;
import javax.el.PropertyNotFoundException;

import org.apache.commons.lang3.StringUtils;

public class ExpressionValidator {

  /**
   * A single finding; the one-argument constructor gives it WARNING severity.
   */
  public record Problem(String message, Severity severity) {

    public Problem(String message) {
      this(message, Severity.WARNING);
    }

  }

  private final IProjectUserDialog dialog;
  /**
   * Expression for the collection that "item" refers to; only read for expressions that start with
   * "item".
   */
  private String parentExpr;
  /**
   * Null or empty turns the type check in validate off.
   */
  private List<Class<?>> expectedTypes;

  public ExpressionValidator(IProjectUserDialog dialog) {
    this.dialog = dialog;
  }

  public ExpressionValidator parentValue(String parent) {
    this.parentExpr = parent;
    return this;
  }

  public final ExpressionValidator expectTypes(List<Class<?>> types) {
    this.expectedTypes = types;
    return this;
  }

  public List<Problem> validate(String expression) {
    if (expression == null) {
      return List.of();
    }
    // Without a dialog, only the text before the first dot is checked: "foo.bar" yields no problem
    // because it contains a dot, while a bare "foo" yields the warning "Unknown variable 'foo'".
    if (dialog == null) {
      var variable = StringUtils.substringBefore(expression, ".");
      if ("logic".equals(variable) || "data".equals(variable) || "ivy".equals(variable) || "currentRow".equals(variable) || "item".equals(variable)) {
        return List.of();
      }
      if (!expression.contains(".")) {
        return List.of(new Problem("Unknown variable '%s'".formatted(variable)));
      }
      return List.of();
    }
    try {
      // The value is evaluated only for its exceptions; the result is discarded.
      if (expression.startsWith("item")) {
        var executor = new FormElExecutor(dialog);
        executor.resolveElItemValue(expression, String.class, parentExpr);
      }
      else {
        var executor = new FormElExecutor(dialog);
        executor.resolveElValue(expression, String.class);
        // currentRow expressions never get the type check.
        if (expectedTypes != null && !expectedTypes.isEmpty() && !expression.startsWith("currentRow")) {
          return validateExpectecdType(expression, executor);
        }
      }
    }
    catch (PropertyNotFoundException | MethodNotFoundException e) {
      var message = e.getMessage();
      // Swaps the internal FormLogic class name for the dialog id, so the message names the dialog
      // the user knows.
      message = message.replace(FormElResolver.FormLogic.class.getName(), dialog.getId());
      return List.of(new Problem("Unresolvable expression: " + message));
    }
    catch (Exception ex) {
      var message = ex.getMessage();
      return List.of(new Problem("Unresolvable expression: " + message));
    }
    return List.of();
  }

  /**
   * A null resolved type passes, and so does a resolved type that is assignable to any expected
   * type. With expected [Number], Integer passes; with expected [String], Integer yields an ERROR
   * naming String.
   */
  private List<Problem> validateExpectecdType(String expression, FormElExecutor executor) throws Exception {
    var resolvedType = executor.resolveElType(expression);
    if (resolvedType == null || expectedTypes.stream().anyMatch(type -> type.isAssignableFrom(resolvedType))) {
      return List.of();
    }
    // distinct keeps two expected classes with the same simple name from being listed twice.
    var expectedNames = expectedTypes.stream()
            .map(Class::getSimpleName)
            .distinct()
            .collect(Collectors.joining(", "));
    var message = "The expression '%s' is of type " +
            "'%s', which does not match the expected type(s): %s";
    message = message.formatted(expression, resolvedType.getSimpleName(), expectedNames);
    return List.of(new Problem(message, Severity.ERROR));
  }
}
