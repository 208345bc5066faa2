package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IActionBaseInfo;
import ch.veltavan.ivy.datawrapper.IParameterVariablesProvider;
import ch.veltavan.ivy.datawrapper.TagFilteredPanelIvyClass;
import ch.veltavan.ivy.datawrapper.internal.scripting.variable.VariableFactory;
import ch.veltavan.ivy.datawrapper.scripting.ScriptEngineService;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationError;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract base class for the action info objects for events, buttons and automatic actions.
 * 
 */
public abstract class ActionBaseInfo extends NodeInfo<DataWrapperNode<?>> implements IActionBaseInfo
{
  private static final Logger LOGGER = Logger.getClassLogger(ActionBaseInfo.class);
  /**
   * Optional. When set, it replaces the default VariableFactory source of input variables.
   */
  private IParameterVariablesProvider inVariableProvider;

  /**
   * Creates a new instance for the associated {@link DataWrapperNode}.
   * 
   * @param dw
   *          the data wrapper
   */
  public ActionBaseInfo(DataWrapperNode<?> dw)
  {
    super(dw);
  }

  /**
   * Creates a new instance for the associated {@link DataWrapperNode}.
   * 
   * @param dw
   *          the data wrapper
   * @param inputParameterProvider
   *          ...optional
   */
  public ActionBaseInfo(DataWrapperNode<?> dw, IParameterVariablesProvider inputParameterProvider)
  {
    this(dw);
    inVariableProvider = inputParameterProvider;

  }

  /**
   * @return the input variables
   */
  @Override
  public final Variable[] getDataInputVariables()
  {
    // Same result as getInputVariables; final so both always agree.
    return getInputVariables();
  }

  /**
   * @param variables
   *          the list of variables where the input variables are added to
   */
  protected void addInVariables(List<Variable> variables)
  {
    if (inVariableProvider != null)
    {
      inVariableProvider.addInVariables(variables);
    }
    else
    {
      VariableFactory.addInVariables(variables, this);
    }
  }

  /**
   * @return the output variables
   */
  @Override
  public final Variable[] getOutputVariables()
  {
    ArrayList<Variable> variables = new ArrayList<Variable>();
    addOutVariables(variables);
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * @param variables
   *          the list of variables where the output variables are added to
   */
  protected void addOutVariables(List<Variable> variables)
  {
    Variable var =
            IvyScriptProcessVariables.OUT.getVariable(getType(),
                    IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    // add variable if does not exist
    if (!variables.contains(var))
    {
      variables.add(var);
    }
  }

  /**
   * @return output variables descriptions
   */
  public final List<VariableDesc> getOutputVariableDescriptions()
  {
    List<VariableDesc> outputTypes = new ArrayList<VariableDesc>();
    addOutVariableDescriptions(outputTypes);
    return outputTypes;
  }

  /**
   * @param outputTypes
   *          adds the descriptions of the output variables that gets filled on return
   */
  protected void addOutVariableDescriptions(List<VariableDesc> outputTypes)
  {
    List<Variable> outputVariables = new ArrayList<Variable>();
    addOutVariables(outputVariables);
    for (Variable variable : outputVariables)
    {
      // Untyped variables are skipped, because descriptionOf throws for a null type.
      if (variable.getType() != null)
      {
        outputTypes.add(descriptionOf(variable));
      }
    }
  }

  /**
   * @return the input variables
   */
  @Override
  public final Variable[] getInputVariables()
  {
    ArrayList<Variable> variables = new ArrayList<Variable>();
    addInVariables(variables);
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * @return the ivy variable
   */
  @Override
  public final Variable[] getIvyVariable()
  {
    ArrayList<Variable> varList = new ArrayList<Variable>();
    addIvyVariable(varList);
    return varList.toArray(new Variable[varList.size()]);
  }

  /**
   * @return the variable descriptions
   */
  public final List<VariableDesc> getInputVariableDescriptions()
  {
    List<VariableDesc> variables = new ArrayList<VariableDesc>();
    addInVariablesDescriptions(variables);
    return variables;
  }

  protected void addInVariablesDescriptions(List<VariableDesc> inVariables)
  {
    ArrayList<Variable> runtimeVariables = new ArrayList<Variable>();
    addInVariables(runtimeVariables);
    for (Variable runtimeVariable : runtimeVariables)
    {
      // Same rule as for outputs: variables without a type get no description.
      if (runtimeVariable.getType() != null)
      {
        inVariables.add(descriptionOf(runtimeVariable));
      }
    }
  }

  /**
   * @param variables
   *          the list were to add the ivy variable
   */
  public void addIvyVariable(List<Variable> variables)
  {
    DataWrapperUtils.addIvyVariable(variables, getIvyProject(), getZObject());
  }

  /**
   * @return all variables used by this action
   */
  @Override
  public final Variable[] getVariables()
  {
    ArrayList<Variable> variables = new ArrayList<Variable>();
    // The order is in, out, then ivy. Out is added after in so its duplicate check sees the in
    // variables.
    addInVariables(variables);
    addOutVariables(variables);
    addIvyVariable(variables);
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * Returns the panel class which depends on the given action node. The panel class can used for code
   * completion only, therefore a filter on the method names is done. Only method names whose
   * corresponding tags are {@code RichDialogInterfaceMethodTag} or {@code RichDialogULCComponentMethodTag}
   * are returned in the panel class that is returned by this method.
   * 
   * @param richDialog
   *          the action dependents on
   * @return the panel class method filtered, {@code null} if none found or the rich dialog is not
   *         a ULC dialog
   */
  protected IIvyClass<?> getPanelClass(IRichDialog richDialog)
  {
    // Non-ULC dialogs have no panel class, so the result is null.
    if (UlcDialogUtil.isUlcDialog(richDialog))
    {
      try
      {
        // The filter keeps only methods tagged with these two tags. The class is used for code
        // completion only, not for execution.
        IIvyClass<?> dialogClass =
                new TagFilteredPanelIvyClass<>(richDialog.getIvyScriptPanelClass(),
                        getRichComponentBaseClass(),
                        new String[] { "RichDialogInterfaceMethodTag", "RichDialogULCComponentMethodTag" });
        return dialogClass;
      }
      catch (ClassNotFoundException ex)
      {
        // This is expected before the dialog is compiled, so it is logged at info and null is
        // returned.
        LOGGER.info("Panel class could not be found (may not compiled). Could not create panel variable.", ex);
      }
    }
    return null;
  }

  IIvyClass<?> getRichComponentBaseClass()
  {
    String panelClassName = "ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel";
    IIvyClass<?> clazz = getIvyProject().getIvyScriptClassRepository().getIvyClassForName(panelClassName);
    // Checked only with assertions enabled; otherwise a null class is returned to the caller.
    assert clazz != null : "The class <" + panelClassName + "> must exist";
    return clazz;
  }

  protected void updateType()
  {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
  }

  protected void validateCode(IvyValidationEvent event, IvyValidationResult result,
          String code, String messagePattern, IvyScriptValidator.ValidatorConfiguration config)
  {
    // Null or empty code yields no errors and no dependencies.
    if (StringUtils.isNotEmpty(code))
    {
      IvyScriptValidator validator = createIvyScriptValidator(config);

      IvyScriptValidationResult ivyScriptValidationResult =
              validator.validateValueAndAnalyseDependencies(code);
      // adds all error to the result
      for (ValidationError legacyError : ivyScriptValidationResult.getValidationErrors())
      {
        // Each error is formatted with messagePattern, with the validator message as its argument.
        result.addValidationError(messagePattern, legacyError.message);
      }
      // Dependencies are recorded even when errors were found.
      result.addDependenies(JavaConfigurationNavigationUtil.getResources(ivyScriptValidationResult.
              getDependencies()));
    }
  }

  protected IvyScriptValidator createIvyScriptValidator(IvyScriptValidator.ValidatorConfiguration config)
  {
    // The context is built from this info, so scripts are checked against this element's
    // variables.
    IIvyScriptContext context = ScriptEngineService.getContext(this);
    IIvyScriptEngine engine = getIvyProject().getIvyScriptEngine();
    return new IvyScriptValidator(engine, context, config);
  }

  /**
   * Creates the variable description for the given runtime variable.
   * 
   * @param runtimeVariable
   *          the the used runtime variable
   * @return the description of the runtime variable
   */
  private static VariableDesc descriptionOf(final Variable runtimeVariable)
  {
    API.checkParameterNotNull(runtimeVariable, "runtimeVariable");

    final IIvyClass<?> runtimeType = runtimeVariable.getType();
    // Callers filter untyped variables first; this guards direct misuse.
    if (runtimeType == null)
    {
      throw new IllegalArgumentException("The type of variable '" + runtimeVariable.getName()
              + "' must not be null.");
    }
    return new VariableDesc(runtimeVariable.getName(), runtimeType.getName());
  }
}
