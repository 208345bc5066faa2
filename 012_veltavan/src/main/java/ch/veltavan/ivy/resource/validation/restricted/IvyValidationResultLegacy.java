/*
 * Turns the collected Ivy validation messages into a ch.veltavan ValidationResult, reporting each
 * one as an error. Instances come only from the two create factories, with or without a project.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class IvyValidationResultLegacy extends IvyValidationResult
{
  public static IvyValidationResultLegacy create()
  {
    return new IvyValidationResultLegacy();
  }

  public static IvyValidationResultLegacy create(IProject project)
  {
    return new IvyValidationResultLegacy(project);
  }

  private IvyValidationResultLegacy(IProject project)
  {
    // The handle names a file that need not exist; getFile only builds a handle, so the project
    // still gives the messages a resource to attach to.
    super(project.getFile("virtualNotExistingFile"));
  }

  @SuppressWarnings("restriction")
  private IvyValidationResultLegacy()
  {
    // The cast picks the parent constructor that takes an IResource.
    super((IResource) null);
  }

  public ValidationResult getLegacyResult()
  {
    ValidationResultBuilder builder = ValidationResult.build();
    // Each message becomes an error whatever it held, and its attributes are dropped.
    for (var message : super.getValidationMessages())
    {
      builder.error(message.getMessage());
    }
    return builder.toResult();
  }

  @Override
  public org.eclipse.wst.validation.ValidationResult toValidationResult()
  {
    throw new UnsupportedOperationException("Code is not implemented");
  }

}
