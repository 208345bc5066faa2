/*
 * Supplies the script context for the input-parameter mapping of a rich dialog method or init
 * start. It swaps the process `in` variable for a tuple variable built from the mapped method's
 * input parameters, and it regenerates the declaration text that assigns that tuple from the call
 * event. addInVariables and updateOutDecl both get the tuple through getInputParameterTupleVar,
 * from the method info passed at construction, so the declared variable and the variable offered
 * to scripts stay in step. Two nested subclasses bind the generic type to a plain method info or
 * an init method info, and the init variant also drops the panel variable.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public abstract class AbstractInParameterMapActionInfo<T extends AbstractRichDialogMethodInfo>
        extends ActionInfo
{
  private T fMethodInfo;

  protected AbstractInParameterMapActionInfo(DataWrapperNode<?> dw, T methodInfo)
  {
    super(dw);
    fMethodInfo = methodInfo;
  }

  protected T getMethodInfo()
  {
    return fMethodInfo;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.RICH_DIALOG_METHOD_IN_PARAMETER_DECL;
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.RICH_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION;
  }

  @Override
  protected String getCodeAspect()
  {
    return Aspects.RICH_DIALOG_IN_ACTION_CODE;
  }

  @Override
  protected void addInVariables(List<Variable> variables)
  {
    super.addInVariables(variables);

    // The inherited `in` variable is dropped so mapping scripts see the input tuple instead; if
    // the list holds no such variable, nothing is removed.
    removeVariable(variables, IvyScriptProcessVariables.IN.getVariableName());
    
    Variable param = getInputParameterTupleVar();
    // When the mapped method yields no tuple variable, nothing is added in place of `in`.
    if (param != null)
    {
      variables.add(param);
    }
  }

  protected void removeVariable(List<Variable> variables, String variableName)
  {
    // At most one entry whose name equals variableName is removed; a second entry with the same
    // name would remain.
    Variable inVariable = variables.stream()
            .filter(it -> it.getName().equals(variableName))
            .findAny()
            .orElse(null);
    if (inVariable != null)
    {
      variables.remove(inVariable);
    }
  }

  @Override
  public boolean updateOutDecl()
  {
    String aspectOutDeclName = getAspectOutDecl();
    // With the aspect name Aspects.NONE there is nothing to write, so false reports no change.
    if (!aspectOutDeclName.equals(Aspects.NONE))
    {
      // Missing text counts as empty, so a first write of non-empty text reports a change.
      String oldText = getText(aspectOutDeclName, "");
      StringBuilder sb = new StringBuilder();
      sb.append("ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent methodEvent = event as ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;");
      sb.append("\n");
      Variable param = getInputParameterTupleVar();
      // Example: a tuple named p of type X adds the line `X p = methodEvent.getInputArguments();`;
      // without a tuple only the event cast line is written.
      if (param != null)
      {
        sb.append(param.type.getName());
        sb.append(" ");
        sb.append(param.name);
        sb.append(" = methodEvent.getInputArguments();");
        sb.append("\n");
      }
      String newText = sb.toString();
      setText(aspectOutDeclName, newText);
      // True only when the generated text differs from the text stored before.
      return !oldText.equals(newText);
    }
    return false;
  }

  private Variable getInputParameterTupleVar()
  {
    IIvyScriptClassRepository classRepository = getIvyProject().getIvyScriptClassRepository();
    IRdMethodDesc method = getMethodInfo().getMappedMethod();
    return RdMethodDescUtil.getInputTupleVariable(classRepository, method);
  }

  public static class RichDialogMethodInParameterMapActionInfo
          extends AbstractInParameterMapActionInfo<RichDialogMethodInfo>
  {
    public RichDialogMethodInParameterMapActionInfo(DataWrapperNode<?> dw, RichDialogMethodInfo methodInfo)
    {
      super(dw, methodInfo);
    }
  }

  public static class RichDialogInitInParameterMapActionInfo
          extends AbstractInParameterMapActionInfo<RichDialogInitMethodInfo>
  {
    public RichDialogInitInParameterMapActionInfo(DataWrapperNode<?> dw, RichDialogInitMethodInfo methodInfo)
    {
      super(dw, methodInfo);
    }

    @Override
    protected void addInVariables(List<Variable> variables)
    {
      super.addInVariables(variables);
      removeVariable(variables, IvyScriptProcessVariables.PANEL.getVariableName());
    }
  }
}
