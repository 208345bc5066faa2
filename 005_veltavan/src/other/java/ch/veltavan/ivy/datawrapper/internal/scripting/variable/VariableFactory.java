/*
 * Collects the script variables for one process element by asking every registered
 * IIvyScriptVariableProvider extension to declare them through this factory. The static entry
 * points each create a new factory, trigger one round of declaration, and copy the result into the
 * caller's collection. Providers call declare to get a VariableBuilder, and the builder's
 * asInVariable or asIvyMember call adds to this factory's lists through the package-private add
 * methods. The in-variables are returned as they are, while the ivy members are combined into one
 * "ivy" variable whose type is a tuple of the members. If a provider fails while declaring
 * in-variables, the failure is logged and skipped; a failure while declaring ivy members
 * propagates.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.restricted.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.restricted.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Factory for all available {@link Variable variables} for the scripting of the current process element.
 */
public class VariableFactory implements IVariableFactory
{
  private static final Logger LOGGER = Logger.getLogger(IVariableFactory.class);
  /**
   * Builders fill these lists and they are never cleared. Each static entry point builds a new
   * factory and declares only once, so entries are not duplicated.
   */
  private final List<Variable> inVariables = new ArrayList<>();
  private final List<Variable> ivyMembers = new ArrayList<>();
  private final IIvyProject project;
  private final ZObject processElement;
  private final IIvyClass<?> processDataType;
  /**
   * Null means builders keep their own DEFAULT help context.
   */
  private final HelpContext helpContext;

  private VariableFactory(IIvyProject project, ZObject processElement, IIvyClass<?> processDataType)
  {
    this(project, processElement, processDataType, null);
  }

  private VariableFactory(IIvyProject project, ZObject processElement, IIvyClass<?> processDataType, HelpContext helpContext)
  {
    this.project = project;
    this.processElement = processElement;
    this.processDataType = processDataType;
    this.helpContext = helpContext;
  }

  /**
   * Add the ivy variable and its members to the variables.
   * @param zObject - the Legacy API entry.
   */
  public static void addIvyVariable(List<Variable> variables, IIvyProject project, ZObject zObject)
  {
    // No process data type is needed because only the ivy members are declared here.
    VariableFactory variableFactory = new VariableFactory(project, zObject, null);
    Variable ivy = variableFactory.getIvyVariable();
    variables.add(ivy);
  }

  /**
   * Add the ivy variable and its members to the variables.
   * @param processElement - with a {@link BaseElement#getLegacyAPI() legacy api entry}.
   */
  public static void addIvyVariable(List<Variable> variables, IIvyProject project, BaseElement processElement)
  {
    // Reads the ZObject through the element's legacy API entry, which must therefore be present.
    addIvyVariable(variables, project, processElement.getLegacyAPI().getZObject());
  }

  /**
   * Add all the 'in' variables available in the current zObject to the variables list.
   */
  public static void addInVariables(List<Variable> variables, IIvyProject ivyProject, ZObject zObject, IIvyClass< ? > processDataType)
  {
    VariableFactory variableFactory = new VariableFactory(ivyProject, zObject, processDataType);
    variables.addAll(variableFactory.getInVariables());
  }

  /**
   * @param processElement - must have a {@link BaseElement#getLegacyAPI() legacy api entry}.
   */
  public static void addInVariables(Collection<Variable> variables, IIvyProject project, BaseElement processElement)
  {
    addInVariables(variables, project, processElement, null);
  }

  /**
   * @param processElement - must have a {@link BaseElement#getLegacyAPI() legacy api entry}.
   * @param helpContext - context the variables are used in (e.g. in subprocess with special "in" variables)
   */
  public static void addInVariables(Collection<Variable> variables, IIvyProject project, BaseElement processElement,
                                    HelpContext helpContext)
  {
    // The process data type comes from the raw type name of the root process's data type, resolved
    // through the project's class repository.
    String processDataTypeName = processElement.getRootProcess().getDataType().getRawType();
    IIvyClass<?> processDataType = project.getIvyScriptClassRepository().getIvyClassForName(processDataTypeName);
    VariableFactory variableFactory = new VariableFactory(project, processElement.getLegacyAPI().getZObject(), processDataType, helpContext);
    variables.addAll(variableFactory.getInVariables());
  }

  @Override
  public IIvyProject getProject()
  {
    return project;
  }

  @Override
  public ZObject getProcessElement()
  {
    return processElement;
  }

  @Override
  public IIvyClass<?> getProcessDataType()
  {
    return processDataType;
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String className)
  {
    return project.getIvyScriptClassRepository().getIvyClassForName(className);
  }

  @Override
  public VariableBuilder declare(IvyScriptProcessVariables variable)
  {
    API.checkParameterNotNull(variable, "variable");
    VariableBuilder variableBuilder = new VariableBuilder(this, variable);
    // Every builder receives the factory's context, so all variables declared in one round share
    // it unless a provider overrides it.
    if (helpContext != null)
    {
      variableBuilder = variableBuilder.withHelpContext(helpContext);
    }
    return variableBuilder;
  }

  @Override
  public VariableBuilder declare(String variableName)
  {
    API.checkParameterNotNull(variableName, "variableName");
    VariableBuilder variableBuilder = new VariableBuilder(this, variableName);
    if (helpContext != null)
    {
      variableBuilder = variableBuilder.withHelpContext(helpContext);
    }
    return variableBuilder;
  }

  /**
   * Package private since only the VariableBuilder calls these.
   */
  void addIvyMember(Variable variable)
  {
    this.ivyMembers.add(variable);
  }

  /**
   * Package private since only the VariableBuilder calls these.
   */
  void addInVariable(Variable variable)
  {
    this.inVariables.add(variable);
  }

  private void declareInVariables()
  {
    for(IIvyScriptVariableProvider provider : getProviders())
    {
      try
      {
        provider.declareInVariables(this);
      }
      catch (Exception ex)
      {
        // The loop continues with the next provider; variables that the failing provider added
        // before throwing stay in the list.
        LOGGER.error("Failed to declare 'in' variables from provider " + provider, ex);
      }
    }
  }

  private void declareIvyMembers()
  {
    for(IIvyScriptVariableProvider provider : getProviders())
    {
      // Unlike the in-variable round, there is no catch here, so an exception from one provider
      // stops the whole ivy variable from being built.
      provider.declareIvyMembers(this);
    }
  }

  private List<IIvyScriptVariableProvider> getProviders()
  {
    // The extension manager is looked up from the global injector on every call instead of being
    // stored in the factory.
    IIvyExtensionPointManager extensionPointManager = DiCore.getGlobalInjector().getInstance(IIvyExtensionPointManager.class);
    return extensionPointManager.getExtensionsSilent(IIvyScriptVariableProvider.class);
  }

  private Collection< ? extends Variable> getInVariables()
  {
    declareInVariables();
    return inVariables;
  }

  private Variable getIvyVariable()
  {
    declareIvyMembers();

    // Three parallel arrays indexed by declaration order; position pos describes the same member
    // in each one.
    MetaType[] memberTypes = new MetaType[ivyMembers.size()];
    String[] memberNames = new String[ivyMembers.size()];
    String[] memberDescriptions = new String[ivyMembers.size()];
    for (int pos = 0; pos < ivyMembers.size(); pos++)
    {
      Variable member = ivyMembers.get(pos);
      memberTypes[pos] = member.type.getMetaType();
      memberNames[pos] = member.name;
      // A blank description falls back to the standard help text for the member's name in the
      // DEFAULT context.
      if (StringUtils.isBlank(member.getVariableDescription()))
      {
        memberDescriptions[pos] = IvyScriptProcessVariableHelp.getVariableHelpText(member.getName(), HelpContext.DEFAULT);
      }
      else
      {
        memberDescriptions[pos] = member.getVariableDescription();
      }
    }
    // For example, three declared members give arrays of length 3 and a tuple type with three
    // named, described entries in that order.
    MetaType.MetaTypeTuple ivyVarTupleType = MetaType.tupleOf(memberTypes, memberNames, memberDescriptions);
    IIvyClass<?> ivyVarType = project.getIvyScriptClassRepository().getIvyClassForMetaType(ivyVarTupleType);
    // Always uses the DEFAULT help context, whatever context the factory was created with.
    Variable ivyVar = IvyScriptProcessVariables.IVY.getVariable(ivyVarType, HelpContext.DEFAULT);
    return ivyVar;
  }

}
