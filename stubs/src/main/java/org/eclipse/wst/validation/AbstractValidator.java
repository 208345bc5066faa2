// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/** Base of validators: they validate one resource at a time. */
public abstract class AbstractValidator
{
  private Validator.V2 parent;

  /** validates the resource of the event; by default as {@link #validate(IResource, int, ValidationState, IProgressMonitor)} */
  public ValidationResult validate(ValidationEvent event, ValidationState state, IProgressMonitor monitor)
  {
    return validate(event.getResource(), event.getKind(), state, monitor);
  }

  /** validates the resource; by default nothing is found */
  public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor)
  {
    ValidationResult result = new ValidationResult();
    result.incrementNumberOfValidatedResources();
    return result;
  }

  /** the configuration this validator belongs to */
  public Validator.V2 getParent()
  {
    return parent;
  }

  public void setParent(Validator.V2 parent)
  {
    this.parent = parent;
  }
}
