package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.util.Pair;

import java.util.List;

/**
 * Provides access to intercall action information like User -> Start intercall.
 * <p>
 * A intercall decribes all arc types used by connected process elements.
 * </p>
 */
public interface IActionCallInfo extends IActionTableInfo
{

  /**
   * Set the called process.
   * 
   * @param callTarget target
   * @param signature the signature
   */
  void setCallTarget(String callTarget, MethodSignature signature);

  /**
   * Get the called process.
   * 
   * @return the target and its signature
   */
  Pair<String, MethodSignature> getCallTarget();

  /**
   * Validates the callTarget
   * 
   * @param event
   * @param result
   * @param callTarget
   */
  void validateCallTarget(IvyValidationEvent event, IvyValidationResult result,
          Pair<String, MethodSignature> callTarget);

  /**
   * Returns a list of all possible call start processes.
   * 
   * @param assignedProcess
   * @return a list of all possible callable start processes
   */
  List<Pair<IProcess, ZObject>> getCallableProcessStartsForProcess(IProcess assignedProcess);

  /**
   * Returns the target kind of this call.
   */
  ProcessKind getCallableProcessKind();

}
