/*
 * Turns a user dialog method's input or output parameter descriptors into an IvyScript tuple type
 * and wraps that type in a script variable. The public variable methods call getInputMetaTypeTuple
 * or getResultMetaTypeTuple, which pass the descriptor list to getMetaTypeTuple. The class
 * repository then resolves the tuple's class, and a Variable builder adds the help context and an
 * HTML description drawn from the dialog and the method. A null method yields a null variable.
 */
package ch.veltavan.ivy.dialog.configuration.iface;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UdMethodDescUtil
{
  /**
   * Default variable names, taken from the IvyScript process variables and used by the short
   * overloads.
   */
  public static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();
  public static final String RESULT = IvyScriptProcessVariables.RESULT.getVariableName();

  private static final Logger LOGGER = Logger.getClassLogger(UdMethodDescUtil.class);

  /**
   * Caller-side view of the method's outputs: the variable is named RESULT and uses the CALLER
   * help context.
   */
  public static Variable getResultTupleVariable(IIvyScriptClassRepository classRepository, IUserDialog dialog,
          IUdMethodDesc method)
  {
    return getResultTupleVariable(classRepository, dialog, method, RESULT,
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  /**
   * Same flow as getInputTupleVariable, but built from the output parameters.
   */
  @SuppressWarnings("unchecked")
  private static Variable getResultTupleVariable(IIvyScriptClassRepository classRepository, IUserDialog dialog,
          IUdMethodDesc method, String resultVariableName, IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    MetaType.MetaTypeTuple paramTypeTuple = getResultMetaTypeTuple(classRepository, method);

    if (paramTypeTuple != null)
    {
      // The repository maps the tuple meta type to its class; the unchecked cast treats that class
      // as one holding Tuple values.
      IIvyClass<Tuple> paramType = (IIvyClass<Tuple>) classRepository.getIvyClassForMetaType((MetaType) paramTypeTuple);
      Variable.Builder builder = Variable.create(resultVariableName, paramType).withHelpContext(helpContext);
      builder = withAdditionalDescription(dialog, method, builder);
      return builder.toVariable();
    }
    return null;
  }

  private static MetaType.MetaTypeTuple getResultMetaTypeTuple(IIvyScriptClassRepository classRepository,
          IUdMethodDesc method)
  {
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getOutputParameterDescriptions());
    }
    return null;
  }

  /**
   * Caller-side view of the method's inputs: the variable is named PARAM and uses the CALLER help
   * context.
   */
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository, IUserDialog dialog,
          IUdMethodDesc method)
  {
    return getInputTupleVariable(classRepository, dialog, method, PARAM,
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  @SuppressWarnings("unchecked")
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository, IUserDialog dialog,
          IUdMethodDesc method, String paramName, IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    MetaType.MetaTypeTuple paramTypeTuple = getInputMetaTypeTuple(classRepository, method);

    if (paramTypeTuple != null)
    {
      IIvyClass<Tuple> paramType = (IIvyClass<Tuple>) classRepository.getIvyClassForMetaType((MetaType) paramTypeTuple);
      Variable.Builder builder = Variable.create(paramName, paramType).withHelpContext(helpContext);
      builder = withAdditionalDescription(dialog, method, builder);
      return builder.toVariable();
    }
    return null;
  }

  public static MetaType.MetaTypeTuple getInputMetaTypeTuple(IIvyScriptClassRepository classRepository,
          IUdMethodDesc method)
  {
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getInputParameterDescriptions());
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static MetaType.MetaTypeTuple getMetaTypeTuple(IIvyScriptClassRepository classRepository,
          List<IUdMethodParameterDesc> methodParameterDescs)
  {
    // These three lists run in parallel, so the type, name and description of each kept parameter
    // share one index.
    ArrayList<MetaType<?>> metaTypes = new ArrayList<>();
    ArrayList<String> memberNames = new ArrayList<>();
    ArrayList<String> memberDescriptions = new ArrayList<>();
    for (IUdMethodParameterDesc param : methodParameterDescs)
    {
      IIvyClass<?> ivyClass = classRepository.getIvyClassForName(param.getType());
      // A parameter whose type cannot be resolved is logged and dropped, so the tuple can have
      // fewer members. For example, parameters a:String and b of an unknown type give a tuple with
      // member a only.
      if (ivyClass == null)
      {
        LOGGER.error(param.getName() + " not added to param list because no type is defined");
        continue;
      }
      metaTypes.add(ivyClass.getMetaType());
      memberNames.add(param.getName());
      memberDescriptions.add(param.getDescription());
    }
    // Tuple members keep the order of the descriptor list.
    return MetaType.tupleOf(metaTypes.toArray(new MetaType[metaTypes.size()]), memberNames
            .toArray(new String[memberNames.size()]), memberDescriptions.toArray(new String[memberDescriptions
            .size()]));
  }

  /**
   * Builds HTML help text from the dialog model's description followed by the method's
   * description, each under a bold heading; blank parts are skipped.
   */
  private static Variable.Builder withAdditionalDescription(IUserDialog dialog, IUdMethodDesc method,
          Variable.Builder builder)
  {
    StringBuilder description = new StringBuilder();
    
    String dialogDescription = dialog.getProcess().getModel().getDescription();
    if (StringUtils.isNotBlank(dialogDescription))
    {
      description.append("<br><br><b>Called HTML Dialog description:</b><br>");
      description.append(dialogDescription);
    }

    String methodDescription = method.getDescription();
    if (StringUtils.isNotBlank(methodDescription))
    {
      description.append("<br><br><b>Called Start description:</b><br>");
      description.append(methodDescription);
    }
    
    // When both descriptions are blank, the builder is returned unchanged and gets no extra
    // description.
    if (description.length() > 0) {
      builder = builder.withAdditionalDescription(description.toString());
    }
    return builder;
  }
}
