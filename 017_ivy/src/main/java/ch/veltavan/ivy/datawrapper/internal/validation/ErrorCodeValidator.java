/*
 * Checks one process for error codes that are defined more than once where only one handler could
 * apply. The IProcess is turned into a process model once, and validateProcess then runs on it and
 * again on each embedded process it finds. Error start events are grouped by error code within a
 * process. Error boundary events are grouped first by the activity they are attached to, then by
 * error code. Every event in a group of two or more gets its own validation error, located at that
 * event.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.datawrapper.validation.ProcessElementValidationUtil;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches a process and its embedded sub processes for error code conflicts on error start and error boundary events.
 *
 */
class ErrorCodeValidator
{
  /**
   * Set once by the constructor. The result is the shared sink: every conflict found at any
   * nesting level is appended to this same object.
   */
  private IProcess process;
  private IvyValidationResult result;

  ErrorCodeValidator(IProcess process, IvyValidationResult result)
  {
    this.process = process;
    this.result = result;
  }

  void validate()
  {
    // The model is created only here, so the recursion below works on one model instance rather
    // than re-creating it for each embedded process.
    Process topLevelProcess = ProcessElementFactory.create(process);
    validateProcess(topLevelProcess);
  }

  private void validateProcess(BaseProcess topLevelProcess)
  {
    // Start events are checked per process level, so a code repeated at two different nesting
    // levels reaches validateStarts in separate calls.
    List<ErrorStartEvent> errorStarts = topLevelProcess.search().type(ErrorStartEvent.class).find();
    validateStarts(errorStarts);

    List<ErrorBoundaryEvent> errorBoundary = topLevelProcess.search().type(ErrorBoundaryEvent.class).find();
    validateBoundaries(errorBoundary);

    // Each embedded process goes through the same three steps, so nesting of any depth is covered
    // by the recursion.
    List<EmbeddedProcessElement> embeddeds = topLevelProcess.search().type(EmbeddedProcessElement.class).find();
    for (EmbeddedProcessElement embedded :  embeddeds)
    {
      validateProcess(embedded.getEmbeddedProcess());
    }
  }

  private void validateStarts(List<ErrorStartEvent> errorStarts)
  {
    Map<ErrorCode,List<ErrorStartEvent>> errorCodes = getStartsPerErrorCode(errorStarts);
    // Example: starts with codes A, A and UNSPECIFIED give groups A=2 and UNSPECIFIED=1. Only A
    // passes both filters, so two errors are added. Several UNSPECIFIED starts are never reported.
    errorCodes.entrySet()
      .stream()
      .filter( it -> it.getValue().size() >= 2)
      .filter( it -> !it.getKey().equals(ErrorCode.UNSPECIFIED))
      .forEach(it -> reportStartError(it.getKey(), it.getValue()));
  }

  private Map<ErrorCode, List<ErrorStartEvent>> getStartsPerErrorCode(List<ErrorStartEvent> errorStarts)
  {
    Map<ErrorCode, List<ErrorStartEvent>> errorCodes = new HashMap<>();
    for (ErrorStartEvent errorStart :  errorStarts)
    {
      // Grouping relies on ErrorCode equality as a HashMap key; a group's list is created on its
      // first member and shared by later ones.
      List<ErrorStartEvent> starts = errorCodes.get(errorStart.getErrorCode());
      if (starts == null)
      {
        starts = new ArrayList<>();
        errorCodes.put(errorStart.getErrorCode(), starts);
      }
      starts.add(errorStart);
    }
    return errorCodes;
  }

  private void reportStartError(ErrorCode errorCode, List<ErrorStartEvent> starts)
  {
    for (ErrorStartEvent start : starts)
    {
      // One message per start rather than one per code, so each conflicting element is marked in
      // its own location.
      IvyValidationMessage validationMessage = result.addValidationError("Same error code ''{0}'' specified on more than one Error Start Event in same process. Error handling order is nondeterministic.", errorCode);
      ProcessElementValidationUtil.updateLocation(validationMessage, start.getLegacyAPI().getZObject());
    }
  }

  private void validateBoundaries(List<ErrorBoundaryEvent> errorBoundary)
  {
    // Grouping by activity first means codes are only compared among boundaries on the same
    // activity; the same code on two different activities is not a conflict.
    Map<Activity, List<ErrorBoundaryEvent>> activities = getErrorBoundariesAttachedToSameActivity(errorBoundary);
    for (List<ErrorBoundaryEvent> boundaries : activities.values())
    {
      validateBoundariesAttachedToSameActivity(boundaries);
    }
  }
  
  private Map<Activity, List<ErrorBoundaryEvent>> getErrorBoundariesAttachedToSameActivity(List<ErrorBoundaryEvent> errorBoundaries)
  {
    Map<Activity, List<ErrorBoundaryEvent>> activities = new HashMap<>();
    for (ErrorBoundaryEvent boundary :  errorBoundaries)
    {
      // The boundary holds only the PID of its activity, which is resolved within the boundary's
      // own parent process.
      PID attachedToPid = boundary.getActivity();
      Activity attachedTo = boundary.getParentProcess().search().pid(attachedToPid).type(Activity.class).findOne();

      // A boundary whose PID does not resolve to an Activity is left out of every group and so is
      // never reported.
      if (attachedTo != null)
      {
        List<ErrorBoundaryEvent> boundaries = activities.get(attachedTo);
        if (boundaries == null)
        {
          boundaries = new ArrayList<>();
          activities.put(attachedTo, boundaries);
        }
        boundaries.add(boundary);
      }
    }
    return activities;
  }

  private void validateBoundariesAttachedToSameActivity(List<ErrorBoundaryEvent> boundaries)
  {
    Map<ErrorCode,List<ErrorBoundaryEvent>> errorCodes = getBoundariesPerErrorCode(boundaries);
    // Unlike start events, UNSPECIFIED is not filtered out here: two boundaries with UNSPECIFIED
    // on one activity are reported.
    errorCodes.entrySet().stream()
      .filter(it -> it.getValue().size() >= 2)
      .forEach(it -> reportBoundaryError(it.getKey(), it.getValue()));
  }

  private Map<ErrorCode, List<ErrorBoundaryEvent>> getBoundariesPerErrorCode(List<ErrorBoundaryEvent> errorBoundaries)
  {
    Map<ErrorCode, List<ErrorBoundaryEvent>> errorCodes = new HashMap<>();
    for (ErrorBoundaryEvent boundary : errorBoundaries)
    {
      List<ErrorBoundaryEvent> boundaries = errorCodes.get(boundary.getErrorCode());
      if (boundaries == null)
      {
        boundaries = new ArrayList<>();
        errorCodes.put(boundary.getErrorCode(), boundaries);
      }
      boundaries.add(boundary);
    }
    return errorCodes;
  }

  private void reportBoundaryError(ErrorCode errorCode, List<ErrorBoundaryEvent> boundaries)
  {
    for (ErrorBoundaryEvent boundary : boundaries)
    {
      // The location points at the boundary event itself, not at the activity it is attached to.
      IvyValidationMessage validationMessage = result.addValidationError("Same error code ''{0}'' specified on more than one Error Boundary Event on the same Activity. Error handling order is nondeterministic.", errorCode);
      ProcessElementValidationUtil.updateLocation(validationMessage, boundary.getLegacyAPI().getZObject());
    }
  }
}
