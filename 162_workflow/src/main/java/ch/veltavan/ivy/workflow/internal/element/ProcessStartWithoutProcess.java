/*
 * Process start with no process element behind it. The pid, element id and request path are
 * delegated to the internal start. The name and description are empty strings, there is no
 * activator and the role list is empty. canAccess and anonymous return false for every input.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.List;

public class ProcessStartWithoutProcess extends AbstractProcessStart {

  /**
   * Kept here as well because the base class's copy is private.
   */
  private final IProcessStartInternal processStart;

  public ProcessStartWithoutProcess(WorkflowProcessModelVersion wfPmv, IProcessStartInternal processStart) {
    super(wfPmv, processStart);
    this.processStart = processStart;
  }

  @Override
  public PID pid() {
    return processStart.pid();
  }

  @Override
  public String getProcessElementId() {
    return processStart.getProcessElementId();
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public String getRequestPath() {
    return this.processStart.getRequestPath();
  }

  @Override
  public String getUserFriendlyRequestPath() {
    // There is no separate friendly path, so the full user-friendly path equals the full request
    // path.
    return getRequestPath();
  }

  @Override
  public ISecurityMember getActivator() {
    return null;
  }

  @Override
  public List<IRole> roles() {
    return List.of();
  }

  @Override
  public boolean canAccess(IUserToken token) {
    return false;
  }

  @Override
  public boolean anonymous() {
    return false;
  }
}
