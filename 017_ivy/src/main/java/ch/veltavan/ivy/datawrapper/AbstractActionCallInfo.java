/*
 * Stores the call target of an action that calls another process start as text under two aspects:
 * a true/false flag and a target encoded by DataWrapperUtils. setCallTarget reads the previous
 * target before overwriting it, so the start's display name can be synchronized from the old label
 * to the new one. addOutVariables exposes the single input parameter of the called start as an out
 * variable.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.CallBaseInfo;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.Pair;
import ch.veltavan.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for actions that perform a call.
 * 
 */
public abstract class AbstractActionCallInfo extends CallBaseInfo implements IActionCallInfo
{
  private static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();

  private IDataWrapperCallStart fStart;

  /**
   * Creates a new instance.
   * 
   * @param dw
   * @param start
   */
  public AbstractActionCallInfo(DataWrapperNode<?> dw, IDataWrapperCallStart start)
  {
    super(dw);
    fStart = start;
  }

  @Override
  protected void addOutVariables(List<Variable> vars)

  {
    // When the start has no called element, vars is left unchanged.
    ZObject calledElement = fStart.getCalledStartElement();
    if(calledElement==null)
      return;
    IDataWrapperStart startWrapper = (IDataWrapperStart) DataWrapperFactory.createDataWrapper(calledElement, getIvyProject());
    Variable[] params = startWrapper.getInputParameters();
    // With assertions disabled, a called start with any other number of parameters adds nothing.
    assert params.length == 1 && PARAM.equals(params[0].name) : "There must be exactly 1 input parameter on called start sub with name 'param'";
    if(params.length==1)
      vars.add(params[0]);
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.REQUEST_MAPPING_ACTION;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.REQUEST_ACTION_DECL;
  }

  @Override
  public Pair<String, MethodSignature> getCallTarget()
  {
    String method = getText(Aspects.PROCESS_CALL, "");
    // Blank stored text means no target, so callers get null instead of a decoded pair.
    if (StringUtils.isBlank(method))
    {
      return null;
    }
    return DataWrapperUtils.decodeCallTarget(method);
  }

  @Override
  public void setCallTarget(String callTarget,
          MethodSignature methodSignature)
  {
    // The old label must be computed before the aspects are rewritten, because afterwards
    // getCallTarget would return the new target.
    String oldPreferedLabelName = getCallTarget() == null ? "" : getProcessLabelName(getCallTarget().getLeft());
    // A blank callTarget clears the call: the flag becomes "false" and the encoded text becomes
    // empty.
    boolean remove = StringUtils.isBlank(callTarget);
    setText(Aspects.DO_CALL_PROCESS, remove ? "false" : "true");
    setText(Aspects.PROCESS_CALL, remove ? "" : DataWrapperUtils.encodeCallTarget(callTarget, methodSignature));
    DataWrapperUtils.synchronizeDisplayName(fStart.getNameInfo(), oldPreferedLabelName, getProcessLabelName(callTarget));
  }

  private static String getProcessLabelName(String processPath)
  {
    // The label is the part of the process path after its last '/'.
    return StringUtil.substringAfterLast(processPath, "/");
  }
  
  @Override
  public boolean representsAspect(String field)
  {
    // Only these two call aspects are claimed here; every other field is decided by the
    // superclass.
    if(!Aspects.DO_CALL_PROCESS.equals(field)
            && !Aspects.PROCESS_CALL.equals(field)) 
      return super.representsAspect(field);
    return true;
  }
}
