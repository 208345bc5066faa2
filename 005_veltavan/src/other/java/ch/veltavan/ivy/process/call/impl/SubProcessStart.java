/*
 * A deprecated adapter that answers ISubProcessStart queries for one call sub start from three
 * values fixed at creation: the project, the process and the start's method signature. Path, name,
 * group and project name are read from the process on each call. Input and output parameter lists
 * are computed by SubProcessCallHelper each time they are requested.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.call.IParameter;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;

/** Deprecated customer API */
@Deprecated(since = "11.2", forRemoval = true)
public class SubProcessStart implements ISubProcessStart {

  private final MethodSignature methodSignature;
  private final Project processModelVersion;
  private final IProcess process;

  @Deprecated
  public static SubProcessStart create(CallSubStartRuntimeTarget start, MethodSignature signature) {
    // Only the target's process is used; the project is derived from that process by the overload
    // below.
    IProcess process = start.process();
    return create(process, signature);
  }

  @Deprecated
  public static SubProcessStart create(IProcess process, MethodSignature signature) {
    // The project wrapper is built from the process's own project, so it always belongs with the
    // stored process.
    Project project = Project.of(process.project());
    return new SubProcessStart(project, process, signature);
  }

  private SubProcessStart(Project processModelVersion, IProcess process, MethodSignature methodSignature) {
    this.processModelVersion = processModelVersion;
    this.process = process;
    this.methodSignature = methodSignature;
  }

  @Override
  @Deprecated
  public String getSignature() {
    return methodSignature.getSignatureSimple();
  }

  @Deprecated
  public MethodSignature getMethodSignature() {
    return methodSignature;
  }

  @Override
  @Deprecated
  public String getProcessPath() {
    return process.getPath();
  }

  @Override
  @Deprecated
  public Project getProcessModelVersion() {
    return processModelVersion;
  }

  @Deprecated
  public IProcess getProcess() {
    return process;
  }

  @Override
  @Deprecated
  public String getProcessName() {
    return process.getName();
  }

  @Override
  @Deprecated
  public String getProcessGroup() {
    return process.getProcessGroup();
  }

  @Override
  @Deprecated
  public String getProjectName() {
    // Read through the process storage rather than through the stored processModelVersion field.
    return process.getStorage().project().name();
  }

  @Override
  @Deprecated
  public List<IParameter> getInputParameters() {
    // Recomputed from the stored signature on every call; the result is not cached here.
    return SubProcessCallHelper.getInputParameter(processModelVersion, process, methodSignature);
  }

  @Override
  @Deprecated
  public List<IParameter> getOutputParameters() {
    return SubProcessCallHelper.getOutputParameter(processModelVersion, process, methodSignature);
  }

}
