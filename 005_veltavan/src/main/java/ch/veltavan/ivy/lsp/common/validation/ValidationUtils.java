/*
 * Converts the results of a project validation run into the validation results used by the
 * language server. createWithIndex builds a ProjectValidatorContext from the selection: the
 * selected project model, an optional Java index, and the ready models of every project in the
 * same application. toResult maps each validator message to a ValidationResult that holds a JSON
 * path, a mapped severity and the message text. The selection must hold both a project and a
 * project model, or orElseThrow throws NoSuchElementException.
 */
package ch.veltavan.ivy.lsp.common.validation;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.lsp.common.protocol.selection.ProjectSelectionProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;

public class ValidationUtils {

  public static ProjectValidatorContext create(ProjectSelectionProvider<?> selection) {
    // Passes a null index, so the context carries no Java index.
    return createWithIndex(selection, null);
  }

  public static ProjectValidatorContext createWithIndex(ProjectSelectionProvider<?> selection, JavaIndex index) {
    // Only models reported as ready are included. The call throws NoSuchElementException when no
    // project is selected.
    List<ProjectModel> allProjects = selection.project().orElseThrow().app().projects().readyModels().toList();
    return ProjectValidatorContext.create()
        .project(selection.projectModel().orElseThrow())
        .javaIndex(index)
        .allProjects(allProjects)
        .toContext();
  }

  public static List<ValidationResult> toResult(ProjectValidatorResult result) {
    return result.messages()
        .stream()
        .map(ValidationUtils::toValidationResult)
        .toList();
  }

  private static ValidationResult toValidationResult(ProjectValidatorResult.Message message) {
    return new ValidationResult(toPath(message), toSeverity(message), message.text());
  }

  private static String toPath(ProjectValidatorResult.Message message) {
    var parts = message.location().path().parts().toArray(String[]::new);
    // The message location's path parts, in their given order, become one raw JSON path string.
    return new JsonPath(parts).rawJsonPath();
  }

  private static Severity toSeverity(ProjectValidatorResult.Message message) {
    // The switch is exhaustive over the message severities. Note that WARN maps to
    // Severity.WARNING, because the two enums spell it differently.
    return switch (message.severity()) {
      case INFO -> Severity.INFO;
      case WARN -> Severity.WARNING;
      case ERROR -> Severity.ERROR;
    };
  }

}
