package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.PermittedElementTypes;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.validation.ProcessElementValidationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Validates one process element inside a process and remembers what new validation problems have been found.
 *
 */
class ProcessElementValidator
{
  /**
   * Already existing validation messages that are to be ignored.
   */
  private List<IvyValidationMessage> existingMessages = new ArrayList<>();
  /**
   * Whether new validation problems have been found for the validated process element.
   */
  private boolean hasValidationProblems = false;
  private IIvyProject ivyProject;
  private ProcessKind processKind;
  private ZObject zObject;

  /**
   * Initializes the process element validator to validate a specific process element.
   * @param processKind kind of process in which the element is validated
   * @param zObject process element to be validated
   */
  ProcessElementValidator(IIvyProject ivyProject, ProcessKind processKind, ZObject zObject)
  {
    this.ivyProject = ivyProject;
    this.processKind = processKind;
    this.zObject = zObject;
  }

  /**
   * Validates the process element
   * @param event the validation event
   * @param result the validation result
   * @param progress allows to check for validation cancellation and report validation progress
   * @return whether new validation problems have been found for the validated process element
   */
  boolean validateElement(IvyValidationEvent event, IvyValidationResult result,
      SubMonitor progress)
  {
    // The budget is 10 units: 3 for creating the wrapper, and done() fills in the rest.
    progress = MonitorUtil.begin(progress, "Validate process element " + zObject, 10);
    // Only nodes may be passed, never arcs. This is checked only when assertions are enabled.
    assert zObject.getZClass().getArcType() == null;

    DataWrapperNode<?> dataWrapper = (DataWrapperNode<?>) DataWrapperFactory.createDataWrapper(zObject, ivyProject);
    progress.worked(3);
    // An element without a data wrapper gets no checks and no messages, and the method returns
    // false.
    if (dataWrapper != null)
    {
      // Snapshot taken before any check of this element, so only messages added afterwards count
      // as its own.
      existingMessages.addAll(result.getValidationMessages());
      validateElementAllowedInThisProcess(result);
      dataWrapper.validate(event, result);
      setLocationForNewValidationProblems(result);
    }
    progress.done();
    return hasValidationProblems;
  }

  /**
   * Checks whether the element to be validated is not of a kind allowed in a process of this kind.
   * @param result the validation result
   */
  private void validateElementAllowedInThisProcess(IvyValidationResult result)
  {
    if (!PermittedElementTypes.getPermittedElementTypesFor(processKind).isPermitted(zObject.getZClass()))
    {
      String name = zObject.getVisibleName();
      // Only a non-empty name is quoted. Otherwise it goes into the message as it is.
      if (StringUtils.isNotEmpty(name))
      {
        name = "'" + name + "'";
      }
      result.addValidationError("The element {0} <{1}> is not allowed in procces of kind ''{2}''.", name, zObject.getZClass().getName(), processKind.getProcessName());
    }
  }

  private void setLocationForNewValidationProblems(IvyValidationResult result)
  {
    for (IvyValidationMessage message : result.getValidationMessages())
    {
      // Matching uses message equals, so a new message equal to an earlier one counts as existing.
      // It is neither relocated nor counted as a problem.
      if (!existingMessages.contains(message))
      {
        ProcessElementValidationUtil.updateLocation(message, zObject);
        hasValidationProblems = true;
      }
    }
  }
}
