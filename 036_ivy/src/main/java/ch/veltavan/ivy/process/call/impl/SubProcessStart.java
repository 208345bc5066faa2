/*
 * Read-only description of one callable sub process start. The process, its process model version
 * and the method signature are fixed when the object is created, through the static factories
 * only. Name, group, path and project name are read from the process on each request. Input and
 * output parameters are computed by SubProcessCallHelper from the process and signature every time
 * they are asked for.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.call.IParameter;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;

import java.util.List;

/**
 * @deprecated since 11.2
 */
@Deprecated(since = "11.2", forRemoval = true)
public class SubProcessStart implements ISubProcessStart
{
  private final MethodSignature methodSignature;
  private final IProcessModelVersion processModelVersion;
  private final IProcess process;

  public static SubProcessStart create(CallSubStart start, MethodSignature signature)
  {
    // The start's root process element is resolved to its IProcess before the second factory fills
    // in the model version.
    IProcess process = ProcessNavigationUtil.getProcess(start.getRootProcess());
    return create(process, signature);
  }

  public static SubProcessStart create(IProcess process, MethodSignature signature)
  {
    // The model version is derived from the project that owns the process storage.
    var pmv = IProcessModelVersion.of(process.getStorage().project());
    return new SubProcessStart(pmv, process, signature);
  }

  private SubProcessStart(IProcessModelVersion processModelVersion, IProcess process, MethodSignature methodSignature)
  {
    this.processModelVersion = processModelVersion;
    this.process = process;
    this.methodSignature = methodSignature;
  }

  @Override
  public String getSignature()
  {
    // Returns the simple form of the signature.
    return methodSignature.getSignatureSimple();
  }

  public MethodSignature getMethodSignature()
  {
    return methodSignature;
  }

  @Override
  public String getProcessPath()
  {
    return process.getPath();
  }

  /**
   * The process model version, where the start is located.
   *
   * @return the process model version of this start
   */
  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  /**
   * The process, where the start is located.
   *
   * @return the process of this start
   */
  public IProcess getProcess()
  {
    return process;
  }

  @Override
  public String getProcessName()
  {
    return process.getName();
  }

  @Override
  public String getProcessGroup()
  {
    return process.getProcessGroup();
  }

  @Override
  public String getProjectName()
  {
    return process.getStorage().project().name();
  }

  @Override
  public List<IParameter> getInputParameters()
  {
    // Computed anew on every call rather than stored in a field.
    return SubProcessCallHelper.getInputParameter(process, methodSignature);
  }

  @Override
  public List<IParameter> getOutputParameters()
  {
    return SubProcessCallHelper.getOutputParameter(process, methodSignature);
  }

}
