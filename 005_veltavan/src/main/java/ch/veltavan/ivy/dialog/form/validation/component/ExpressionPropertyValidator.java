/*
 * Checks one EL expression property of a component and reports each problem found as a warning at
 * a given path. Builder methods add expected result types and local variables first. validate then
 * installs those variables on the shared context for this one check and removes them afterwards.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@SuppressWarnings("restriction")
public class ExpressionPropertyValidator {

  private final ProjectValidatorResult.Path path;
  private final FormValidationContext context;
  private final List<ElType> expectedTypes = new ArrayList<>();
  private final List<ElLocalVariable> localVariables = new ArrayList<>();

  public ExpressionPropertyValidator(FormValidationContext context, ProjectValidatorResult.Path path) {
    this.path = path;
    this.context = context;
  }

  /**
   * Each name is resolved through the EL context's type repository; returns this for chaining.
   */
  public final ExpressionPropertyValidator expectTypes(JavaClassName... types) {
    this.expectedTypes.addAll(Stream.of(types).map(this::toElType).toList());
    return this;
  }

  private ElType toElType(JavaClassName name) {
    return context.elContext().types().getOrThrow(name);
  }

  public ExpressionPropertyValidator localVariable(String name, String parentValue) {
    // The variable's value is parentValue, parsed as an EL expression and used as a collection;
    // returns this for chaining.
    localVariables.add(ElLocalVariable.createWithCollectionValue(name, ElExpression.of(parentValue)));
    return this;
  }
  
  public void validate(String value) {
    try {
      // Null or blank values are skipped, yet the finally block still clears the context's
      // variables.
      if (value == null || value.isBlank()) {
        return;
      }
      // Added to the shared context so that the EL context's variable supplier sees them during
      // this check.
      context.setLocalVariables(localVariables);
      var validationResults = ElValidator.of(context.elContext())
      .validate(ElExpression.of(value), expectedTypes);
      // Every EL finding becomes a warning located at this property's path.
      validationResults.forEach(validationResult -> 
        context.result().add(Message.warn(path)
          .text(validationResult.message().text())));
    } finally {
      // Clears all explicitly set variables on the context, not only these, so none carry over
      // into the next property's check.
      context.resetLocalVariables();
    }
  }
}
