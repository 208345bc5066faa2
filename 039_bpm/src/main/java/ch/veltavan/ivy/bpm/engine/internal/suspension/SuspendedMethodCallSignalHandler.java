package ch.veltavan.ivy.bpm.engine.internal.suspension;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.restricted.resume.IResumeDataHolder;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * Handler for {@link SuspendedMethodCallSignal} exceptions. This type of exception
 * is a special control signal to indicate that a script method has suspended.
 */
public class SuspendedMethodCallSignalHandler
{

  /**
   * entry name of the suspended method return address
   */
  public static final String RESUME_SUSPENDED_METHOD_ENTRY_NAME = "resumeSuspendedMethod";

  private static final Logger LOGGER = Logger.getPackageLogger(SuspendedMethodCallSignalHandler.class);

  @Inject
  private IProcessRequest request;

  /**
   * Handles a suspended method execution.
   * 
   * @param processElement on which the method execution got suspended
   * @param suspendedCallSignal a special control signal to indicate a suspended script method call
   * @return empty execution result
   * @throws IllegalStateException if the given <code>processElement</code> does not have
   * a {@link ProcessEntryPath} to return to
   */
  public ExecutionResult handleSuspendedMethodSignal(ProcessElement processElement,
          SuspendedMethodCallSignal suspendedCallSignal)
  {
    // This takes the holder out of the signal. peekResumeData then reads the resume data without
    // removing it from the holder.
    IResumeDataHolder methodEvent = suspendedCallSignal.removeResumeDataHolder();
    IvyScriptResumeData resumeData = methodEvent.peekResumeData();
    
    // If the element has no resume entry, this throws before the resume data or the request is
    // changed.
    ProcessEntryPath resumeProcessEntryPath = getResumeProcessEntryPath(processElement);
    // The return address is the resume entry path, i.e. the element id followed by
    // resumeSuspendedMethod. Resuming re-enters the element there.
    resumeData.setReturnAddress(resumeProcessEntryPath.getPath());

    LOGGER.debug("Suspension detected at process element {0}.", processElement.format().optionalNameAndId());
    LOGGER.debug("Setting return address on IvyScript resume data: {0} (method event is: {1})",
            resumeProcessEntryPath.getPath(), methodEvent);

    // The suspending element receives the method result. The resume data is published as a request
    // parameter under IvyScriptResumeData.REQUEST_PARAMETER.
    resumeData.setResultReceiver(processElement);
    request.setParameter(IvyScriptResumeData.REQUEST_PARAMETER, resumeData);

    // The empty result stops this token. Execution continues only when the element is entered
    // again through its resume entry.
    return ExecutionResult.empty();
  }

  private ProcessEntryPath getResumeProcessEntryPath(ProcessElement processElement)
  {
    List<ProcessEntryPath> entryPaths = processElement.getProcessEntryPaths();

    for (ProcessEntryPath entryPath : entryPaths)
    {
      // Entries are matched by name only, and the first match wins.
      if (entryPath.getEntryName().equals(RESUME_SUSPENDED_METHOD_ENTRY_NAME))
      {
        return entryPath;
      }
    }

    throw new IllegalStateException("Process element " + processElement.format()
            .optionalNameAndId() + " can not handle method suspension.");
  }

  /**
   * Returns true if the root cause of the given <code>ex</code> is a {@link SuspendedMethodCallSignal}.
   */
  public static boolean isSuspendedMethodSignal(Exception ex)
  {
    // The root cause is checked, so a signal wrapped in other exceptions is still recognised.
    return ExceptionUtil.getRootCause(ex) instanceof SuspendedMethodCallSignal;
  }

}
