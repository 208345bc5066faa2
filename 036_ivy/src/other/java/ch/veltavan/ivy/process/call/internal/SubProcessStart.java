/*
 * Describes one callable sub process start as a fixed combination of process, method signature and
 * the process model version of the process's project. The version is resolved once in create,
 * while the project name and the input and output parameter lists are computed again on every
 * call. SubProcessStartFinder uses the class cast to its concrete type to reach the signature and
 * the process.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.call.IParameter;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.List;

@Deprecated
public class SubProcessStart implements ISubProcessStart {
  private final MethodSignature methodSignature;
  private final IProcessModelVersion processModelVersion;
  private final IProcess process;

  /**
   * Resolves the owning IProcess of the model element, then continues through the IProcess
   * overload.
   */
  public static SubProcessStart create(CallSubStart start, MethodSignature signature) {
    IProcess process = ProcessNavigationUtil.getProcess(start.getParentProcess());
    return create(process, signature);
  }

  /**
   * Looks up the version through the project of the process once, so later getters return the
   * value captured here.
   */
  public static SubProcessStart create(IProcess process, MethodSignature signature) {
    IProcessModelVersion processModelVersion = IvyProjectNavigationUtil
            .getIvyProject(process).getProcessModelVersion();
    return new SubProcessStart(processModelVersion, process, signature);
  }
  
  private SubProcessStart(IProcessModelVersion processModelVersion, IProcess process, MethodSignature methodSignature) {
    this.processModelVersion = processModelVersion;
    this.process = process;
    this.methodSignature = methodSignature;
  }

  @Override
  public String getSignature() {
    return methodSignature.getSignatureSimple();
  }

  public MethodSignature getMethodSignature() {
    return methodSignature;
  }

  @Override
  public String getProcessPath() {
    return process.getPath();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion() {
    return processModelVersion;
  }

  public IProcess getProcess() {
    return process;
  }

  @Override
  public String getProcessName() {
    return process.getName();
  }

  @Override
  public String getProcessGroup() {
    return process.getProcessGroup();
  }

  /**
   * Looks up the project on every call instead of storing it.
   */
  @Override
  public String getProjectName() {
    return IvyProjectNavigationUtil.getIvyProject(process).getName();
  }

  /**
   * Derived on each call from the process and signature through SubProcessCallHelper; nothing is
   * cached.
   */
  @Override
  public List<IParameter> getInputParameters() {
    return SubProcessCallHelper.getInputParameter(process, methodSignature);
  }

  @Override
  public List<IParameter> getOutputParameters() {
    return SubProcessCallHelper.getOutputParameter(process, methodSignature);
  }

}
