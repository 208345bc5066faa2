/*
 * Supplies the script context for the result mapping of a rich dialog method or init start. The
 * mapped method's output parameters become one result tuple variable, which scripts see as an out
 * variable and which updateOutDecl writes as a declaration. getResultTupleVar derives that
 * variable from the method info given at construction, so both paths agree. The method subclass
 * switches the help context of `in` to callee result mapping. The init subclass does the same and,
 * only while validate runs, also adds result variables for each embedded rich dialog, guarded by a
 * flag that validate sets and clears around the inherited validation.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AbstractDataWrapperRichDialogMethodStart;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IEmbeddedRichDialogInitInfo;
import ch.veltavan.ivy.datawrapper.IRichDialogEmbeddedRichDialogsInfo;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;

public abstract class AbstractOutParameterMapActionInfo<T extends AbstractRichDialogMethodInfo>
        extends ActionInfo
{
  private T fMethodInfo;

  public AbstractOutParameterMapActionInfo(DataWrapperNode<?> dw, T methodInfo)
  {
    super(dw);
    fMethodInfo = methodInfo;
  }

  public T getMethodInfo()
  {
    return fMethodInfo;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.RICH_DIALOG_METHOD_OUT_PARAMETER_DECL;
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.RICH_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION;
  }

  @Override
  protected String getCodeAspect()
  {
    return Aspects.RICH_DIALOG_OUT_ACTION_CODE;
  }

  @Override
  protected void addOutVariables(List<Variable> variables)
  {
    // Only the result tuple is offered as an out variable, because super.addOutVariables is not
    // called here.
    Variable result = getResultTupleVar();
    if (result != null)
    {
      variables.add(result);
    }
  }

  private Variable getResultTupleVar()
  {
    IIvyScriptClassRepository classRepository = getIvyProject().getIvyScriptClassRepository();
    IRdMethodDesc method = getMethodInfo().getMappedMethod();
    return RdMethodDescUtil.getResultTupleVariable(classRepository, method);
  }
  
  @Override
  public boolean updateOutDecl()
  {
    String aspectOutDeclName = getAspectOutDecl();
    // With the aspect name Aspects.NONE nothing is written and false reports no change.
    if (!aspectOutDeclName.equals(Aspects.NONE))
    {
      // Missing text counts as empty, so the comparison below still works on a first write.
      String oldText = getText(aspectOutDeclName, "");
      StringBuilder sb = new StringBuilder();
      Variable result = getResultTupleVar();
      // Example: a tuple named r of type X gives the text `X r;` followed by a newline; without a
      // tuple the stored text becomes empty.
      if (result != null)
      {
        sb.append(result.type.getName());
        sb.append(" ");
        sb.append(result.name);
        sb.append(";");
        sb.append("\n");
      }
      String newText = sb.toString();
      setText(aspectOutDeclName, newText);
      // True only when the regenerated declaration differs from the previous text.
      return !oldText.equals(newText);
    }
    return false;
  }

  public static class RichDialogMethodOutParameterMapActionInfo
          extends AbstractOutParameterMapActionInfo<RichDialogMethodInfo>
  {
    public RichDialogMethodOutParameterMapActionInfo(DataWrapperNode<?> dataWrapper, RichDialogMethodInfo methodInfo)
    {
      super(dataWrapper, methodInfo);
    }

    @Override
    protected void addInVariables(List<Variable> variables)
    {
      super.addInVariables(variables);
      // Switches the help shown for the `in` variable to the callee result mapping context.
      DataWrapperUtils.changeHelpContextOfVariable(variables, IvyScriptProcessVariables.IN.getVariableName(), IvyScriptProcessVariableHelp.HelpContext.CALLEE_RESULT_MAPPING);
    }
  }

  public static class RichDialogInitOutParameterMapActionInfo
          extends AbstractOutParameterMapActionInfo<RichDialogInitMethodInfo>
  {
    /**
     * True only while validate runs; addInVariables reads it to decide whether result variables of
     * embedded dialogs are added.
     */
    private boolean isValidationInProgress;

    public RichDialogInitOutParameterMapActionInfo(DataWrapperNode<?> dw, RichDialogInitMethodInfo methodInfo)
    {
      super(dw, methodInfo);
    }

    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result)
    {
      // The flag is cleared in finally, so an exception thrown during validation cannot leave it
      // set and make later calls outside validation add the extra variables.
      isValidationInProgress = true;
      try
      {
        super.validate(event, result);
      }
      finally
      {
        isValidationInProgress = false;
      }
    }

    @Override
    protected void addInVariables(List<Variable> variables)
    {
      super.addInVariables(variables);
      
      // Outside validation the embedded dialog result variables are left out, and only the help
      // context change below applies.
      if (isValidationInProgress)
      {
        // provide content assist support
        addEmbeddedRichDialogResultVariables(variables);
      }

      // help + content assist: embedded panel, process variables
      AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart dw = (AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart) getContainingDataWrapper();
      IRichDialogEmbeddedRichDialogsInfo embeddedRichDialogsInfo = dw.getRichDialogEmbeddedRichDialogsInfo();
      embeddedRichDialogsInfo.getDataInputVariables();

      // Same help context switch as the method subclass, applied after any embedded result
      // variables are added.
      DataWrapperUtils.changeHelpContextOfVariable(variables, IvyScriptProcessVariables.IN.getVariableName(), IvyScriptProcessVariableHelp.HelpContext.CALLEE_RESULT_MAPPING);
    }

    private void addEmbeddedRichDialogResultVariables(List<Variable> variables)
    {
      AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart dw = (AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart) getContainingDataWrapper();
      IRichDialogEmbeddedRichDialogsInfo embeddedRichDialogsInfo = dw.getRichDialogEmbeddedRichDialogsInfo();
      // Each inner rich dialog field name adds its own group of result variables; with no fields,
      // nothing is added.
      for (String fieldName : embeddedRichDialogsInfo.getInnerRichDialogFieldNames())
      {
        addEmbeddedRichDialogResultVariable(variables, embeddedRichDialogsInfo, fieldName);
      }
    }

    private void addEmbeddedRichDialogResultVariable(List<Variable> variables,
            IRichDialogEmbeddedRichDialogsInfo embeddedRichDialogsInfo, String fieldName)
    {
      try
      {
        // Example: an embedded field named address yields result variables under the name
        // addressResult.
        String variableName = fieldName + "Result";
        IEmbeddedRichDialogInitInfo innerRichdialogInit = embeddedRichDialogsInfo.getInnerRichdialogInit(fieldName);
        IRichDialog richDialog = getIvyProject().getProjectRichDialogManager().findRichDialog(innerRichdialogInit.getRichDialogId());
        if (richDialog == null)
        {
          // dependency not found.
          return;
        }
        // The start method is looked up by the name stored for the embedded init; if the dialog
        // has no such start method, the field is skipped without error.
        IRdMethodDesc startMethod = richDialog.getStartMethod(innerRichdialogInit.getStartMethod());
        if (startMethod == null)
        {
          return;
        }
        // Adds the start method's result parameters to the list under the name built from the
        // field name.
        RdMethodDescUtil.addResultVariables(variables, getIvyScriptClassRepository(), startMethod, variableName, "");
      }
      catch (ResourceDataModelException ex)
      {
        // The checked data model exception is rethrown unchecked, so one failing lookup aborts the
        // whole addInVariables call.
        throw new IvyRuntimeException(ex);
      }
    }
  }
}
