/*
 * Handles a user dialog call element: the dialog id and start method, plus the request-side
 * mapping, code and out declaration it inherits from ActionInfo. The start-method parameter
 * mapping and the post-init script reuse the inherited action table and code, which are redirected
 * to the request aspects. updateOutDecl rebuilds the declaration of the param variable from the
 * called dialog's start method. The validator then declares param with the type read from that
 * declaration, so validation depends on an updated declaration.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IDialogInitInfo;
import ch.veltavan.ivy.datawrapper.validation.UserDialogCallValidator;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps the user dialog id and start method aspects of a dialog call element,
 * in addition to the action aspects.
 */
public class DialogInitInfo extends ActionInfo implements IDialogInitInfo
{
  /**
   * The logger is keyed by the interface class, not by this class.
   */
  private static final Logger LOGGER = Logger.getClassLogger(IDialogInitInfo.class);
  private static final List<String> OWN_ASPECTS = Arrays.asList(
          Aspects.RICH_DIALOG_ID,
          Aspects.RICH_DIALOG_START);
  private static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();
  /**
   * Declaration used when no matching user dialog is found, or when no declaration has been stored
   * yet.
   */
  private static final String DEFAULT_OUT_DECL = "<> "+PARAM+";";

  public DialogInitInfo(DataWrapperNode<?> dw)
  {
    super(dw);
  }

  @Override
  public String getRichDialogId()
  {
    return getText(Aspects.RICH_DIALOG_ID, "");
  }

  @Override
  public void setRichDialogId(String richDialogId)
  {
    // A null id is stored as an empty string.
    setText(Aspects.RICH_DIALOG_ID, StringUtils.defaultString(richDialogId));
  }

  @Override
  public MethodSignature getStartMethod()
  {
    String methodSignature = getText(Aspects.RICH_DIALOG_START, null);
    // The stored signature is passed to the parser together with the default start signature,
    // which serves as the fallback when no signature is stored.
    return MethodSignature.parseMethodSignature(methodSignature, RichDialogConstants.RD_DEFAULT_START);
  }

  @Override
  public void setStartMethod(MethodSignature signature)
  {
    // A null signature clears the aspect to empty text.
    setText(Aspects.RICH_DIALOG_START, signature == null ? "" : signature.getSignature());
  }

  @Override
  public AssignmentDescription[] getStartMethodParameterMapping()
  {
    return getActionTable();
  }

  @Override
  public void setStartMethodParameterMapping(AssignmentDescription[] actionTable)
  {
    setActionTable(actionTable);
  }

  @Override
  public String getPostInitScript()
  {
    return getCode();
  }

  @Override
  public void setPostInitScript(String postInitScript)
  {
    setCode(postInitScript);
  }

  /**
   * Points the inherited action table at the request mapping aspect, so the start-method parameter
   * mapping is stored there.
   */
  @Override
  public String getAspectActionTable()
  {
    return Aspects.REQUEST_MAPPING_ACTION;
  }

  /**
   * Points the inherited code at the request action code aspect, which holds the post-init script.
   */
  @Override
  protected String getCodeAspect()
  {
    return Aspects.REQUEST_ACTION_CODE;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.REQUEST_ACTION_DECL;
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // The configurator is not used; updating the element only refreshes the out declaration.
    updateOutDecl();
  }
  
  @Override
  public boolean updateOutDecl()
  {
    try
    {
      String oldOutDecl = getText(getAspectOutDecl(), "");
      IUserDialog dialog = getIvyProject().getProjectUserDialogManager().findUserDialog(getRichDialogId());
      // The declaration is built from the found dialog and the current start method, with param as
      // the variable name.
      String newOutDecl = null;
      if (dialog != null)
      {
        newOutDecl = DatawrapperHelper.getTupleDeclarationForUdStart(dialog, getStartMethod(), PARAM);
      }
      else
      {
        newOutDecl = DEFAULT_OUT_DECL;
      }
      setText(getAspectOutDecl(), newOutDecl);
      // Returns true only when the stored text actually changed. If the dialog lookup fails, the
      // method logs, writes nothing and returns false.
      return !oldOutDecl.equals(newOutDecl);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("could not get richdialog", ex);
      return false;
    }
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    // The dialog-call checks add their findings to the same result after the inherited action
    // checks.
    super.validate(event, result);
    UserDialogCallValidator rdValidator = new UserDialogCallValidator(getIvyProject(), getRichDialogId(), getStartMethod());
    rdValidator.validate(result);
  }
  
  @Override
  protected IvyScriptValidator createIvyScriptValidator(IvyScriptValidator.ValidatorConfiguration config)
  {
    IvyScriptValidator validator = super.createIvyScriptValidator(config);
    Variable param = getParamVariable();
    try
    {
      // Declaring param lets scripts use it. If it is already declared, the error is logged and
      // the validator is still returned unchanged.
      validator.getContext().declareVariable(param.getName(), param.getType());
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Duplicate variable defined "+param.getName(), ex);
    }
    return validator;
  }

  private Variable getParamVariable()
  {
    // The type of param is derived from the stored declaration, so its accuracy depends on an
    // earlier updateOutDecl.
    String declaration = getText(getAspectOutDecl(), DEFAULT_OUT_DECL);
    IIvyClass<?> paramType = DatawrapperHelper.tupleDeclarationToIvyClass(declaration, getIvyScriptClassRepository());
    return IvyScriptProcessVariables.PARAM.getVariable(paramType, IvyScriptProcessVariableHelp.HelpContext.RD_METHOD);
  }
  
  @Override
  public boolean representsAspect(String aspect)
  {
    if (OWN_ASPECTS.contains(aspect) || super.representsAspect(aspect))
    {
      return true;
    }
    return false;
  }
}
