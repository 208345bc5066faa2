package ch.veltavan.ivy.richdialog.config.iface;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds IvyScript variables typed as tuples from a rich dialog method's input or output parameter
 * descriptions.
 */
public class RdMethodDescUtil
{
  /**
   * name of the input parameter
   */
  public static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();
  /**
   * name of the result parameter
   */
  public static final String RESULT = IvyScriptProcessVariables.RESULT.getVariableName();

  private static final Logger LOGGER = Logger.getClassLogger(RdMethodDescUtil.class);

  /**
   * Retrieves the result variables of the given method.
   *
   * @param classRepository repository
   * @param method to get variables from
   * @param helpContext variable help context
   * @return all result variables
   * @see #getResultTupleVariable(IIvyScriptClassRepository, IRdMethodDesc)
   */
  public static Variable[] getResultVariables(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method, IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    // The list holds at most one element: the result tuple variable, or nothing when no tuple can
    // be built.
    List<Variable> vars = new ArrayList<>();
    addResultVariables(vars, classRepository, method, helpContext);
    return vars.toArray(new Variable[vars.size()]);
  }

  /**
   * Retrieves the result variables of the given method.
   *
   * @param classRepository to lookup types
   * @param method to get variables from
   * @param resultName result variable name
   * @return all result variables
   * @see #getResultTupleVariable(IIvyScriptClassRepository, IRdMethodDesc)
   */
  public static Variable[] getResultVariables(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method, String resultName)
  {
    List<Variable> vars = new ArrayList<>();
    addResultVariables(vars, classRepository, method, resultName, null);
    return vars.toArray(new Variable[vars.size()]);
  }

  /**
   * Adds the result variables of the given method.
   *
   * @param vars list to add variables
   * @param method to get variables from
   * @see #getResultTupleVariable(IIvyScriptClassRepository, IRdMethodDesc)
   */
  public static void addResultVariables(List<Variable> vars,
          IIvyScriptClassRepository classRepository, IRdMethodDesc method)
  {
    // Defaults: variable named RESULT, no description, CALLER help context.
    addResultVariables(vars, classRepository, method, RESULT, null);
  }

  public static void addResultVariables(List<Variable> variables,
          IIvyScriptClassRepository classRepository, IRdMethodDesc method,
          HelpContext helpContext)
  {
    // This overload keeps the name RESULT but takes the help context from the caller. The overload
    // below does the reverse: it takes the name and fixes the context to CALLER.
    Variable result = getResultTupleVariable(classRepository, method, RESULT, null, helpContext);
    // Null when no tuple could be built, for example for a null method; the list then stays
    // unchanged.
    if (result != null)
    {
      variables.add(result);
    }
  }

  public static void addResultVariables(List<Variable> variables,
          IIvyScriptClassRepository classRepository, IRdMethodDesc method, String resultName,
          String variableDescription)
  {
    Variable result = getResultTupleVariable(classRepository, method, resultName, variableDescription, HelpContext.CALLER);
    if (result != null)
    {
      variables.add(result);
    }
  }

  /**
   * Gets the variable for the output parameter.
   * @return the variable named {@link #RESULT} of this method
   */
  public static Variable getResultTupleVariable(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method)
  {
    return getResultTupleVariable(classRepository, method, RESULT, null, HelpContext.CALLER);
  }

  /**
   * @param resultVariableName name of the new variable
   * @return the variable with given {@code name} of this method
   */
  private static Variable getResultTupleVariable(
          IIvyScriptClassRepository classRepository, IRdMethodDesc method, String resultVariableName,
          String variableDescription, HelpContext helpContext)
  {
    MetaTypeTuple paramTypeTuple = getResultMetaTypeTuple(classRepository, method);
    if (paramTypeTuple != null)
    {
      IIvyClass<Tuple> paramType = classRepository.getIvyClassForMetaType(paramTypeTuple);
      Variable variable = new Variable(resultVariableName, paramType);
      variable.setHelpContext(helpContext);
      // Only result variables get a description; input variables are created without one.
      variable.setVariableDescription(variableDescription);
      return variable;
    }
    return null;
  }

  /**
   * @return a {@link MetaTypeTuple} containing the result parameters
   */
  public static MetaTypeTuple getResultMetaTypeTuple(
          IIvyScriptClassRepository classRepository, IRdMethodDesc method)
  {
    // A null method gives null instead of an exception, and every variable builder in this class
    // turns that into "no variable".
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getOutputParameterDescriptions());
    }
    return null;
  }

  /**
   * @return list with the variables for the input parameters of the method
   */
  public static Variable[] getInputVariables(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method)
  {
    List<Variable> variables = new ArrayList<>();
    addInputVariables(variables, classRepository, method);
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * @return list with the variables for the input parameters of the method
   */
  public static Variable[] getInputVariables(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method, String paramVarName, HelpContext helpContext)
  {
    List<Variable> variables = new ArrayList<>();
    addInputVariables(variables, classRepository, method, paramVarName, helpContext);
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * Adds the input parameter variable of the given method.
   *
   * @param variables list to add variables
   * @param method to get variables from
   */
  public static void addInputVariables(List<Variable> variables,
          IIvyScriptClassRepository classRepository, IRdMethodDesc method)
  {
    // Input variables default to the name PARAM and the RD_METHOD help context, whereas result
    // variables default to CALLER.
    addInputVariables(variables, classRepository, method, PARAM, HelpContext.RD_METHOD);
  }

  /**
   * Adds the input parameter variable of the given method.
   *
   * @param variables list to add variables
   * @param method to get variables from
   * @param paramVarName name for the parameter variable
   * @param helpContext variable help context
   */
  public static void addInputVariables(List<Variable> variables,
          IIvyScriptClassRepository classRepository, IRdMethodDesc method,
          String paramVarName, HelpContext helpContext)
  {
    Variable param = getInputTupleVariable(classRepository, method, paramVarName);
    if (param != null)
    {
      // The help context is set here, not in getInputTupleVariable, so variables returned directly
      // by that method get no help context from this class.
      param.setHelpContext(helpContext);
      variables.add(param);
    }
  }

  /**
   * Creates a {@link Variable} for the parameters of a {@link IRdMethodDesc}.
   *
   * @param classRepository is the {@link IIvyScriptClassRepository} to look up the parameter types
   * of the method
   * @param method is the method for which to create the {@link Variable} for the
   * parameters
   * @return a {@link Variable} for the parameters of the method with the variable
   * named {@link #PARAM}.
   */
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method)
  {
    return getInputTupleVariable(classRepository, method, PARAM);
  }

  /**
   * Creates a {@link Variable} for the parameters of a {@link IRdMethodDesc}.
   *
   * @param classRepository is the {@link IIvyScriptClassRepository} to look up the parameter types
   * of the method
   * @param method is the method for which to create the {@link Variable} for the
   * parameters
   * @param paramName is the variable name in the returned {@link Variable}.
   * @return a {@link Variable} for the parameters of the method with the
   * variable named by {@code paramName}.
   */
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method, String paramName)
  {
    // Null for a null method. An empty input parameter list still reaches tupleOf, with empty
    // arrays.
    MetaTypeTuple paramTypeTuple = getInputMetaTypeTuple(classRepository, method);
    if (paramTypeTuple != null)
    {
      IIvyClass<Tuple> paramType = classRepository.getIvyClassForMetaType(paramTypeTuple);
      return new Variable(paramName, paramType);
    }
    return null;
  }

  /**
   * @param classRepository is the {@link IIvyScriptClassRepository} to look up the parameter types
   * of the method
   * @param method is the method for which to create the {@link Variable} for the
   * parameters
   * @return a {@link MetaTypeTuple} of the input parameters or {@code null} if no method is given
   */
  public static MetaTypeTuple getInputMetaTypeTuple(IIvyScriptClassRepository classRepository,
          IRdMethodDesc method)
  {
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getInputParameterDescriptions());
    }
    return null;
  }

  /**
   * Builds one tuple type whose members are the parameters in list order, each with its name, type
   * and description.
   */
  public static MetaTypeTuple getMetaTypeTuple(IIvyScriptClassRepository classRepository,
          List<IRdMethodParameterDesc> methodParameterDescs)
  {
    List<MetaType<?>> metaTypes = new ArrayList<>();
    List<String> memberNames = new ArrayList<>();
    List<String> memberDescriptions = new ArrayList<>();
    for (IRdMethodParameterDesc param : methodParameterDescs)
    {
      IIvyClass<?> ivyClass = classRepository.getIvyClassForName(param.getType());
      if (ivyClass == null)
      {
        // Parameters whose type name does not resolve are logged and dropped, so the tuple can
        // have fewer members than the method has parameters. For example, three parameters with
        // one unknown type give a two-member tuple.
        LOGGER.error(param.getName() + " not added to rd param list because no type is defined");
        continue;
      }

      // All three lists are filled only after the type check, so index i refers to the same
      // parameter in each.
      metaTypes.add(ivyClass.getMetaType());
      memberNames.add(param.getName());
      memberDescriptions.add(param.getDescription());

    }
    MetaTypeTuple paramTypeTuple = MetaType.tupleOf(metaTypes.toArray(new MetaType[metaTypes.size()]),
            memberNames.toArray(new String[memberNames.size()]), memberDescriptions.toArray(new String[memberNames.size()]));
    return paramTypeTuple;
  }

}
