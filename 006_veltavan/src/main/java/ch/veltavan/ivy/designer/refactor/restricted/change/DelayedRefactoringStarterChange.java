/*
 * Wraps a refactoring processor in a change whose checks and change creation run only when
 * performed. perform runs the initial and final checks, creates the real change, validates it and
 * performs it, returning that change's undo change. The created change is kept so its descriptor
 * can be reported afterwards.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

/**
 * Decorates the {@link RefactoringProcessor} to a {@link Change} object.<br>
 * The implementation defers the creation of the delegate {@link Change} object based on
 * the provided processor until {@link Change#perform(IProgressMonitor)} is invoked on this object.<br>
 * 
 * The affected objects are the elements reported by the processor.<br>
 * In addition the class implements the invocation of the processors checkInitialConditions() and
 * checkFinalConditions() methods.
 */
public class DelayedRefactoringStarterChange extends Change
{
  private static final Logger LOGGER = Logger.getPackageLogger(DelayedRefactoringStarterChange.class);

  private RefactoringProcessor fDelayedRefactoringProcessor;
  /**
   * Null until perform has created the delegate, so getDescriptor returns null before then.
   */
  private Change fChange = null;
  /**
   * Handed to checkFinalConditions when perform runs.
   */
  private final CheckConditionsContext fCheckConditionsContext;

  public DelayedRefactoringStarterChange(RefactoringProcessor delayedRefactoringProcessor, CheckConditionsContext checkConditionsContext)
  {
    fDelayedRefactoringProcessor = delayedRefactoringProcessor;
    fCheckConditionsContext = checkConditionsContext;
  }

  @Override
  public Object getModifiedElement()
  {
    // Reports the processor's whole element array as the single modified element, the same array
    // as the affected objects.
    return fDelayedRefactoringProcessor.getElements();
  }

  @Override
  public Object[] getAffectedObjects()
  {
    return fDelayedRefactoringProcessor.getElements();
  }

  @Override
  public String getName()
  {
    return fDelayedRefactoringProcessor.getProcessorName() + " (Delayed)";
  }

  /**
   * Nothing is recorded up front; the delegate's validation data is set inside perform once it
   * exists.
   */
  @Override
  public void initializeValidationData(IProgressMonitor pm)
  {}

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // Always OK, so the framework's validity check never blocks this change; the real validation
    // happens in perform.
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public ChangeDescriptor getDescriptor()
  {
    return fChange != null ? fChange.getDescriptor() : null;
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException
  {
    LOGGER.debug("Perform delayed change for " + fDelayedRefactoringProcessor.getProcessorName());

    // Initial check, final check, creation and validation data each get a one-unit sub-monitor of
    // pm; the delegate's perform then receives pm itself.
    RefactoringStatus initialStatus = fDelayedRefactoringProcessor.checkInitialConditions(MonitorUtil.newSub(pm, 1));
    RefactoringStatus finalStatus = fDelayedRefactoringProcessor.checkFinalConditions(MonitorUtil.newSub(pm, 1), fCheckConditionsContext);
    // An error in either status aborts; warnings are only logged and the change goes ahead.
    if (!initialStatus.hasError() && !finalStatus.hasError())
    {
      if (initialStatus.hasWarning() || finalStatus.hasWarning())
      {
        LOGGER.warn("Error performing delayed change for {0}, InitialStatus: {1}, FinalStatus: {2}", fDelayedRefactoringProcessor.getProcessorName(), initialStatus.toString(), finalStatus.toString());
      }
      fChange = fDelayedRefactoringProcessor.createChange(MonitorUtil.newSub(pm, 1));
      fChange.initializeValidationData(MonitorUtil.newSub(pm, 1));
      // Validated right after its validation data is set, reporting no progress; any status other
      // than OK, even a warning, cancels.
      RefactoringStatus status = fChange.isValid(new NullProgressMonitor());
      if (!status.isOK())
      {
        LOGGER.error("Error performing delayed change {0}, (Status: {1}", fChange.getName(), status.getMessageMatchingSeverity(status.getSeverity()));
        throw new CoreException(Status.CANCEL_STATUS);
      }
      return fChange.perform(pm);
    }

    // Reached only when either check returned an error; for each status the message of its highest
    // severity is logged.
    LOGGER.error("Error performing delayed change for {0}, InitialStatus: {1}, FinalStatus: {2}", fDelayedRefactoringProcessor.getProcessorName(), initialStatus.getMessageMatchingSeverity(initialStatus.getSeverity()), finalStatus.getMessageMatchingSeverity(finalStatus.getSeverity()));
    throw new CoreException(Status.CANCEL_STATUS);
  }
}
