// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.ValidationEvent;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.Validator;

/** Runs the validators that are enabled for the kind of validation on resources. */
public final class ValidationRunner
{
  private ValidationRunner()
  {
  }

  /**
   * validates the resources of each project with every validator that is enabled for the kind of validation
   */
  public static void validate(Map<IProject, Set<IResource>> resources, ValType valType, IProgressMonitor monitor,
          boolean forceSave)
  {
    ValidationState state = new ValidationState();
    for (Map.Entry<IProject, Set<IResource>> entry : resources.entrySet())
    {
      if (ValManager.getDefault().isDisabled(entry.getKey()))
      {
        continue;
      }
      for (Validator validator : ValManager.getDefault().getValidators())
      {
        boolean enabled = valType == ValType.Build ? validator.isBuildValidation() : validator.isManualValidation();
        if (enabled && validator instanceof Validator.V2 v2 && v2.getValidator() != null)
        {
          for (IResource resource : entry.getValue())
          {
            v2.getValidator().validate(new ValidationEvent(resource, 0, null), state, monitor);
          }
        }
      }
    }
  }
}
