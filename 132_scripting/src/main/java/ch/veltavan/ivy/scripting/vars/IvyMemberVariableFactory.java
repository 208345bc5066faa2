/*
 * Builds script variables for the 'ivy' object and its members from the members that every
 * registered IvyMemberVariableProvider extension contributes. getIvyVariable turns the full member
 * list into a tuple meta type, asks the class repository for the matching IIvyClass and wraps it
 * as the IVY process variable; getMember instead finds one member by name and builds a variable
 * from its own class. The provider list is fetched anew on each call, and all types are resolved
 * through the repository given to the constructor.
 */
package ch.veltavan.ivy.scripting.vars;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to resolve the 'ivy' member variables
 */
public class IvyMemberVariableFactory
{
  private static final Logger LOGGER = Logger.getLogger(IvyMemberVariableFactory.class);
  private final IIvyScriptClassRepository repo;

  public IvyMemberVariableFactory(IIvyScriptClassRepository repo)
  {
    this.repo = repo;
  }

  /**
   * Create 'ivy' variable.
   * @return the 'ivy' variable
   */
  public Variable getIvyVariable()
  {
    List<IvyMemberVariableProvider.ScriptVar> members = IvyMemberVariableProviders.ivyMembers();
    MetaType.MetaTypeTuple ivyVarTupleType = toTuple(members);
    IIvyClass<?> ivyVarType = repo.getIvyClassForMetaType(ivyVarTupleType);
    return IvyScriptProcessVariables.IVY.getVariable(ivyVarType, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  private MetaType.MetaTypeTuple toTuple(List<IvyMemberVariableProvider.ScriptVar> ivyMembers)
  {
    // Three parallel arrays share one index, so the type, name and description at position i all
    // describe the i-th member in provider order.
    var memberTypes = new MetaType[ivyMembers.size()];
    var memberNames = new String[ivyMembers.size()];
    var memberDescriptions = new String[ivyMembers.size()];
    for (var pos = 0; pos < ivyMembers.size(); pos++)
    {
      var member = ivyMembers.get(pos);
      memberTypes[pos] = metaOf(member);
      memberNames[pos] = member.name();
      // A blank help text falls back to the default help text looked up by the member's name.
      if (StringUtils.isBlank(member.helpText()))
      {
        memberDescriptions[pos] = IvyScriptProcessVariableHelp.getVariableHelpText(member.name(),
                IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
      }
      else
      {
        memberDescriptions[pos] = member.helpText();
      }
    }
    return MetaType.tupleOf(memberTypes, memberNames, memberDescriptions);
  }

  private MetaType<?> metaOf(IvyMemberVariableProvider.ScriptVar member)
  {
    try
    {
      var type = member.type();
      // A missing type or a failed lookup is logged and mapped to the null meta type, so one
      // broken member does not stop the whole 'ivy' variable from being built.
      if (type != null)
      {
        return repo.getIvyClassForType(type).getMetaType();
      }
      LOGGER.error("No type defined for member 'ivy."+member.name()+"'");
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to resolve meta type of 'ivy."+member.name()+"'", ex);
    }
    return MetaType.nullType();
  }

  /**
   * Fetches one member of the 'ivy' by its name
   * @param name the name
   * @return a new variable for the member with the given name
   * @throws RuntimeException when no member with that name is known
   */
  public Variable getMember(String name)
  {
    // If several providers contribute the same name, findAny may return any one of them.
    Optional<IvyMemberVariableProvider.ScriptVar> member = IvyMemberVariableProviders.ivyMembers().stream()
            .filter(candidate -> candidate.name().equals(name))
            .findAny();
    if (member.isEmpty())
    {
      throw new RuntimeException("The member variable '"+name+"' is unknown");
    }
    var var = member.get();
    var builder = Variable.create(var.name(), repo.getIvyClassForType(var.type()))
            .withDescription(var.helpText());

    if (var.context() != null)
    {
      builder.withHelpContext(var.context());
    }
    return builder.toVariable();
  }
}
