package ch.veltavan.ivy.dialog.configuration.iface;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.util.Variable.Builder;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Util to create tuples from {@link IUdMethodDesc} parameter descriptions.
 *
 */
public class UdMethodDescUtil
{
  /**
   * Both names come from IvyScriptProcessVariables, so the tuple variables match the names scripts
   * use.
   */
  public static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();
  public static final String RESULT = IvyScriptProcessVariables.RESULT.getVariableName();
  private static final Logger LOGGER = Logger.getClassLogger(UdMethodDescUtil.class);

  /**
   * Get the type <code>Tuple</code> {@link Variable} for a method result bean. The generated variable name is
   * <code>result</code>
   * <p>
   * A call of the example method:
   *
   * <pre>
   * public Integer calc(int a, int b);
   * </pre>
   *
   * would create a meta type tuple
   *
   * <pre>
   * tuple(int result)
   * </pre>
   *
   * containing the descriptions of the output param.
   *
   * @param method method description
   * @return tuple variable
   */
  public static Variable getResultTupleVariable(IIvyScriptClassRepository classRepository, IUserDialog dialog,
          IUdMethodDesc method)
  {
    return getResultTupleVariable(classRepository, dialog, method, RESULT,
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  /**
   * Returns null when method is null, because then no result tuple can be built.
   */
  private static Variable getResultTupleVariable(IIvyScriptClassRepository classRepository,
          IUserDialog dialog, IUdMethodDesc method,
          String resultVariableName, HelpContext helpContext)
  {
    MetaTypeTuple paramTypeTuple = getResultMetaTypeTuple(classRepository, method);
    if (paramTypeTuple != null)
    {
      IIvyClass<Tuple> paramType = classRepository.getIvyClassForMetaType(paramTypeTuple);
      Builder builder = Variable.create(resultVariableName, paramType).withHelpContext(helpContext);
      // The dialog and start descriptions are added only for the help text; the tuple type itself
      // is already fixed.
      builder = withAdditionalDescription(dialog, method, builder);
      return builder.toVariable();
    }
    return null;
  }

  private static MetaTypeTuple getResultMetaTypeTuple(IIvyScriptClassRepository classRepository, IUdMethodDesc method)
  {
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getOutputParameterDescriptions());
    }
    return null;
  }

  /**
   * Get the type <code>Tuple</code> {@link Variable} for a method input bean. The generated variable name is
   * <code>param</code>
   * <p>
   * A call of the example method:
   *
   * <pre>
   * public void testLong(long myLong);
   * </pre>
   *
   * would create a meta type tuple
   *
   * <pre>
   * tuple(int param.myLong)
   * </pre>
   *
   * containing the descriptions of the input param.
   *
   * @param method method description
   * @return tuple variable
   */
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository,
          IUserDialog dialog, IUdMethodDesc method)
  {
    return getInputTupleVariable(classRepository, dialog, method, PARAM,
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  /**
   * Same as the short overload but with a custom variable name and help context. Returns null when
   * method is null. A non-null method also needs a non-null dialog, which is dereferenced for the
   * description.
   */
  public static Variable getInputTupleVariable(IIvyScriptClassRepository classRepository,
          IUserDialog dialog, IUdMethodDesc method, String paramName,
          HelpContext helpContext)
  {
    MetaTypeTuple paramTypeTuple = getInputMetaTypeTuple(classRepository, method);
    if (paramTypeTuple != null)
    {
      IIvyClass<Tuple> paramType = classRepository.getIvyClassForMetaType(paramTypeTuple);
      Builder builder = Variable.create(paramName, paramType).withHelpContext(helpContext);
      builder = withAdditionalDescription(dialog, method, builder);
      return builder.toVariable();
    }
    return null;
  }

  public static MetaTypeTuple getInputMetaTypeTuple(IIvyScriptClassRepository classRepository,
          IUdMethodDesc method)
  {
    if (method != null)
    {
      return getMetaTypeTuple(classRepository, method.getInputParameterDescriptions());
    }
    return null;
  }

  /**
   * Creates tuple meta-type
   *
   * @param methodParameterDescs IUdMethodParameterDesc containing the function parameter definition
   * @return tuple meta-type
   */
  public static MetaTypeTuple getMetaTypeTuple(IIvyScriptClassRepository classRepository,
          List<IUdMethodParameterDesc> methodParameterDescs)
  {
    ArrayList<MetaType<?>> metaTypes = new ArrayList<>();
    ArrayList<String> memberNames = new ArrayList<>();
    ArrayList<String> memberDescriptions = new ArrayList<>();

    // Empty input gives a tuple with no members, not null.
    for (IUdMethodParameterDesc param : methodParameterDescs)
    {
      IIvyClass<?> ivyClass = classRepository.getIvyClassForName(param.getType());
      // A parameter whose type does not resolve is logged and skipped, so the tuple can have fewer
      // members than there are descriptions.
      if (ivyClass == null)
      {
        LOGGER.error(param.getName() + " not added to param list because no type is defined");
        continue;
      }

      // The three adds happen together after the type check, so the lists stay index-aligned:
      // member i has metaTypes[i], memberNames[i] and memberDescriptions[i].
      metaTypes.add(ivyClass.getMetaType());
      memberNames.add(param.getName());
      memberDescriptions.add(param.getDescription());
    }

    return MetaType.tupleOf(metaTypes.toArray(new MetaType[metaTypes.size()]),
            memberNames.toArray(new String[memberNames.size()]),
            memberDescriptions.toArray(new String[memberDescriptions.size()]));
  }

  /**
   * Builds an HTML fragment with the dialog description first and the start description second.
   * Each block appears only if its text is not blank. dialog and method must not be null.
   */
  private static Builder withAdditionalDescription(IUserDialog dialog, IUdMethodDesc method, Builder builder)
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
    // If both descriptions are blank, the builder is returned unchanged, so no empty additional
    // description is ever set.
    if (description.length() > 0)
    {
      builder = builder.withAdditionalDescription(description.toString());
    }
    return builder;
  }
}
