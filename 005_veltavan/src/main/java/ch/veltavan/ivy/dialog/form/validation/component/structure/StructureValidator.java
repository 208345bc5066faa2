/*
 * Base validator for container components, adding one warning to the context's result when the
 * container holds no child components; subclasses call it first and then add their own property
 * checks.
 */
package ch.veltavan.ivy.dialog.form.validation.component.structure;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class StructureValidator implements ComponentValidatorRegistry.ComponentValidator {

  private final Container structure;

  public StructureValidator(Container structure) {
    this.structure = structure;
  }

  @Override
  public void validate(FormValidationContext context, ProjectValidatorResult.Path path) {
    // Only an empty child list triggers the warning; this method does not descend into the
    // children themselves.
    if (structure.getComponents().isEmpty()) {
      context.result().add(ProjectValidatorResult.Message.warn(path)
              .text("Structure has no child components"));
    }
  }
}
