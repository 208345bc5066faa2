/*
 * Reports ambiguous error handlers in a process model and in every embedded sub process below it.
 * validateProcess works one level at a time: it checks the Error Start Events of that level, then
 * the Error Boundary Events, and then recurses into each embedded process. Because each level is
 * grouped separately, equal codes on different levels are not compared with each other. Events are
 * first grouped into HashMaps by ErrorCode, or by Activity and then ErrorCode, and every event in
 * a group of two or more gets its own error in the shared context result.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generate errors when an Error Code (other than the unspecified one) is used by more than one Error Start Event in a same process.
 * Also checks, when an Activity got two or more Error Boundary Events attached with the same Error Code.
 * This is a non-deterministic behavior where the Error Handler is chosen in the exception case.
 */
class ErrorCodeValidator {
  /**
   * Root model; validateProcess recurses from here.
   */
  private final BaseProcess process;
  private final ProcessValidationContext ctx;
  
  ErrorCodeValidator(BaseProcess process, ProcessValidationContext baseCtx) {
    this.process = process;
    this.ctx = baseCtx;
  }

  void validate() {
    validateProcess(process);
  }

  /**
   * find returns only elements of this level, unlike findDeep; the loop at the end covers deeper
   * levels, one recursion per embedded element.
   */
  private void validateProcess(BaseProcess topLevelProcess) {
    // validate starts
    List<ErrorStartEvent> errorStarts = topLevelProcess.search().type(ErrorStartEvent.class).find();
    // Starts are compared only within the current level.
    validateStarts(errorStarts);

    // validate boundaries
    List<ErrorBoundaryEvent> errorBoundary = topLevelProcess.search().type(ErrorBoundaryEvent.class).find();
    validateBoundaries(errorBoundary);

    // go deeply into sub processes
    List<EmbeddedProcessElement> embeddeds = topLevelProcess.search().type(EmbeddedProcessElement.class).find();
    for(var embedded : embeddeds) {
      validateProcess(embedded.getEmbeddedProcess());
    }
  }
  
  /**
   * Example: starts A and B with code X and C with UNSPECIFIED give two errors, one for A and one
   * for B. The UNSPECIFIED group is never reported, whatever its size.
   */
  private void validateStarts(List<ErrorStartEvent> errorStarts) {
    // group starts by ErrorCode
    Map<ErrorCode, List<ErrorStartEvent>> errorCodes = getStartsPerErrorCode(errorStarts);

    // ensure no error code exist in more then one ErrorStart
    errorCodes.entrySet().stream()
      .filter(it -> it.getValue().size() >= 2)
      .filter(it -> !it.getKey().equals(ErrorCode.UNSPECIFIED))
      .forEach(it -> reportStartError(it.getKey(), it.getValue()));
  }

  /**
   * Grouping relies on ErrorCode equals and hashCode; list order follows the search result order.
   */
  private static Map<ErrorCode, List<ErrorStartEvent>> getStartsPerErrorCode(List<ErrorStartEvent> errorStarts) {
    Map<ErrorCode, List<ErrorStartEvent>> errorCodes = new HashMap<>();
    for (ErrorStartEvent errorStart : errorStarts) {
      List<ErrorStartEvent> starts = errorCodes.get(errorStart.getErrorCode());
      if (starts == null) {
        starts = new ArrayList<>();
        errorCodes.put(errorStart.getErrorCode(), starts);
      }
      starts.add(errorStart);
    }
    return errorCodes;
  }

  /**
   * No file is given here; the messages go into the result after ProcessValidator has set the file
   * for this process.
   */
  private void reportStartError(ErrorCode errorCode, List<ErrorStartEvent> starts) {
    for (var start : starts) {
      String rawPid = start.getPid().getRawPid();
      Message msg = Message.error(rawPid)
              .text("Same error code '" + errorCode + "' specified on more than one Error Start Event in same process. "
                   +"Error handling order is nondeterministic.");
      ctx.result().add(msg);
    }
  }
  
  /**
   * Each activity's boundaries are checked apart, so equal codes on different activities are
   * allowed.
   */
  private void validateBoundaries(List<ErrorBoundaryEvent> errorBoundary) {
    Map<Activity, List<ErrorBoundaryEvent>> activities = getErrorBoundariesAttachedToSameActivity(errorBoundary);
    for (var boundaries : activities.values()) {
      validateBoundariesAttachedToSameActivity(boundaries);
    }
  }

  private static Map<Activity, List<ErrorBoundaryEvent>> getErrorBoundariesAttachedToSameActivity(
          List<ErrorBoundaryEvent> errorBoundaries) {
    Map<Activity, List<ErrorBoundaryEvent>> activities = new HashMap<>();
    for (var boundary : errorBoundaries) {
      // Boundaries without an attached activity pid are skipped.
      PID attachedToPid = boundary.getActivity();
      if (attachedToPid == null) {
        continue;
      }
      // The activity is searched only in the boundary's own parent process; if none matches, the
      // boundary is ignored.
      var attachedTo = boundary.getParentProcess().search()
              .pid(attachedToPid)
              .type(Activity.class)
              .findOne();
      if (attachedTo != null) {
        var boundaries = activities.computeIfAbsent(attachedTo, activity -> new ArrayList<>());
        boundaries.add(boundary);
      }
    }
    return activities;
  }
  
  /**
   * Unlike the start check, UNSPECIFIED is not excluded here, so two unspecified boundaries on one
   * activity are reported.
   */
  private void validateBoundariesAttachedToSameActivity(List<ErrorBoundaryEvent> boundaries) {
    // group by ErrorCode
    Map<ErrorCode, List<ErrorBoundaryEvent>> errorCodes = getBoundariesPerErrorCode(boundaries);

    // ensure no error code exists in more then one ErrorBoundary of the same Activity
    errorCodes.entrySet().stream()
      .filter(it -> it.getValue().size() >= 2)
      .forEach(it -> reportBoundaryError(it.getKey(), it.getValue()));
  }

  private static Map<ErrorCode, List<ErrorBoundaryEvent>> getBoundariesPerErrorCode(
          List<ErrorBoundaryEvent> errorBoundaries) {
    Map<ErrorCode, List<ErrorBoundaryEvent>> errorCodes = new HashMap<>();
    for (ErrorBoundaryEvent boundary : errorBoundaries) {
      List<ErrorBoundaryEvent> boundaries = errorCodes.get(boundary.getErrorCode());
      if (boundaries == null) {
        boundaries = new ArrayList<>();
        errorCodes.put(boundary.getErrorCode(), boundaries);
      }
      boundaries.add(boundary);
    }
    return errorCodes;
  }
  
  /**
   * Every boundary in the group is flagged, so three boundaries with the same code give three
   * errors.
   */
  private void reportBoundaryError(ErrorCode errorCode, List<ErrorBoundaryEvent> boundaries) {
    for (var boundary : boundaries) {
      String rawPid = boundary.getPid().getRawPid();
      Message msg = Message.error(rawPid)
              .text("Same error code '" + errorCode + "' specified on more than one Error Boundary Event on the same Activity. "
                   +"Error handling order is nondeterministic.");
      ctx.result().add(msg);
    }
  }
}
