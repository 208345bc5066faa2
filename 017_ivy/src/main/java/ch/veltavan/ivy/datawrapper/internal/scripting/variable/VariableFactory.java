/*
 * Gathers the IvyScript variables for one process element by letting every
 * IIvyScriptVariableProvider extension declare into it. Each of the two static entry points builds
 * a new factory, triggers one declaration pass and copies the result into the caller's list.
 * addInVariables appends the declared in-variables. addIvyVariable folds all declared ivy members
 * into a single "ivy" variable whose type is a tuple of those members. Providers call declare to
 * get a VariableBuilder, which calls back addInVariable or addIvyMember.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionBaseInfo;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Factory that provides the declaration and creation of all script variables for a specific process element
 */
public class VariableFactory implements IVariableFactory
{
  /**
   * Filled only through builder callbacks during a declaration pass; declaring appends without
   * clearing.
   */
  private List<Variable> inVariables = new ArrayList<>();
  private List<Variable> ivyMembers = new ArrayList<>();
  private IIvyProject project;
  private ZObject processElement;
  private IIvyClass<?> processDataType;

  private VariableFactory(IIvyProject project, ZObject processElement, IIvyClass<?> processDataType)
  {
    this.project = project;
    this.processElement = processElement;
    this.processDataType = processDataType;
  }

  public static void addIvyVariable(List<Variable> variables, IIvyProject project, ZObject zObject)
  {
    // No process data type is supplied, so getProcessDataType returns null to providers during
    // this pass.
    VariableFactory variableFactory = new VariableFactory(project, zObject, null);
    Variable ivy = variableFactory.getIvyVariable();
    variables.add(ivy);
  }

  public static void addInVariables(List<Variable> variables, ActionBaseInfo actionBaseInfo)
  {
    // The project, element and data type come from the action info, so "in" is typed with that
    // action's process data class.
    VariableFactory variableFactory = new VariableFactory(actionBaseInfo.getIvyProject(), actionBaseInfo.getZObject(), actionBaseInfo.getType());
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
    return new VariableBuilder(this, variable);
  }

  @Override
  public VariableBuilder declare(String variableName)
  {
    API.checkParameterNotNull(variableName, "variableName");
    return new VariableBuilder(this, variableName);
  }

  void addIvyMember(Variable variable)
  {
    ivyMembers.add(variable);
  }

  void addInVariable(Variable variable)
  {
    inVariables.add(variable);
  }

  private void declareInVariables()
  {
    for (IIvyScriptVariableProvider provider : getProviders())
    {
      provider.declareInVariables(this);
    }
  }

  private void declareIvyMembers()
  {
    for (IIvyScriptVariableProvider provider : getProviders())
    {
      provider.declareIvyMembers(this);
    }
  }

  private List<IIvyScriptVariableProvider> getProviders()
  {
    // Providers are looked up through the global injector's extension point manager on every call
    // rather than cached.
    IIvyExtensionPointManager extensionPointManager = DiCore.getGlobalInjector().getInstance(IIvyExtensionPointManager.class);
    return extensionPointManager.getExtensionsSilent(IIvyScriptVariableProvider.class);
  }

  private Collection<? extends Variable> getInVariables()
  {
    declareInVariables();
    return inVariables;
  }

  private Variable getIvyVariable()
  {
    declareIvyMembers();
    // The three arrays are filled in list order so that index pos holds the type, name and
    // description of the same member; with three members, index 2 describes the third one
    // declared.
    MetaType[] memberTypes = new MetaType[ivyMembers.size()];
    String[] memberNames = new String[ivyMembers.size()];
    String[] memberDescriptions = new String[ivyMembers.size()];

    for (int pos = 0 ; pos < ivyMembers.size(); pos++)
    {
      Variable member = ivyMembers.get(pos);
      memberTypes[pos] = member.type.getMetaType();
      memberNames[pos] = member.name;
      
      // A blank or null description falls back to the DEFAULT-context help text looked up by
      // member name.
      if(StringUtils.isBlank(member.getVariableDescription()))
      {
        memberDescriptions[pos] = IvyScriptProcessVariableHelp.getVariableHelpText(member.getName(), IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
      }
      else
      {
        memberDescriptions[pos] = member.getVariableDescription();
      }
    }

    // The repository maps the tuple meta type to an IIvyClass, which becomes the type of the
    // predefined IVY variable.
    MetaType.MetaTypeTuple ivyVarTupleType = MetaType.tupleOf(memberTypes, memberNames, memberDescriptions);
    IIvyClass<?> ivyVarType = project.getIvyScriptClassRepository().getIvyClassForMetaType(ivyVarTupleType);
    Variable ivyVar = IvyScriptProcessVariables.IVY.getVariable(ivyVarType, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    return ivyVar;
  }

}
