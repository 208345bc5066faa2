/*
 * Builds the script variables for the members that the member providers expose under the name ivy.
 * getIvyVariable packs every member's type, name and description into one tuple meta type,
 * resolves it to a class through the repository given to the constructor, and wraps it as the ivy
 * process variable. getMember instead finds a single member by name and builds a standalone
 * variable for it.
 */
package ch.veltavan.ivy.scripting.vars;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider.ScriptVar;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class IvyMemberVariableFactory
{
  private static final Logger LOGGER = Logger.getLogger(IvyMemberVariableFactory.class);
  private final IIvyScriptClassRepository repo;

  public IvyMemberVariableFactory(IIvyScriptClassRepository repo)
  {
    this.repo = repo;
  }

  public Variable getIvyVariable()
  {
    List<ScriptVar> members = IvyMemberVariableProviders.ivyMembers();
    MetaTypeTuple ivyVarTupleType = toTuple(members);
    IIvyClass<?> ivyVarType = repo.getIvyClassForMetaType(ivyVarTupleType);
    return IvyScriptProcessVariables.IVY.getVariable(ivyVarType, HelpContext.DEFAULT);
  }

  private MetaTypeTuple toTuple(List<ScriptVar> ivyMembers)
  {
    MetaType[] memberTypes = new MetaType[ivyMembers.size()];
    String[] memberNames = new String[ivyMembers.size()];
    String[] memberDescriptions = new String[ivyMembers.size()];
    // The three arrays are filled at the same index, so each position in the tuple keeps one
    // member's type, name and description together.
    for (int pos = 0; pos < ivyMembers.size(); pos++)
    {
      var member = ivyMembers.get(pos);
      memberTypes[pos] = metaOf(member);
      memberNames[pos] = member.name();
      // A blank help text falls back to the shared help text for that member name in the default
      // context.
      if (StringUtils.isBlank(member.helpText()))
      {
        memberDescriptions[pos] = IvyScriptProcessVariableHelp
                .getVariableHelpText(member.name(), HelpContext.DEFAULT);
      }
      else
      {
        memberDescriptions[pos] = member.helpText();
      }
    }
    return MetaType.tupleOf(memberTypes, memberNames, memberDescriptions);
  }

  @SuppressWarnings("rawtypes")
  private MetaType<?> metaOf(ScriptVar member)
  {
    // Never throws. A null type or any failure while resolving is logged, and the member gets the
    // null meta type, so one bad member cannot break the whole tuple.
    try
    {
      Class clazz = member.type();
      if (clazz != null)
      {
        return repo.getIvyClassForName(clazz.getName()).getMetaType();
      }
      LOGGER.error("No type defined for member 'ivy."+member.name()+"'");
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to resolve meta type of 'ivy." + member.name() + "'", ex);
    }
    return MetaType.nullType();
  }

  public Variable getMember(String name)
  {
    // If several members share the name, any one of them may be returned.
    Optional<ScriptVar> member = IvyMemberVariableProviders.ivyMembers().stream()
            .filter(candidate -> candidate.name().equals(name))
            .findAny();
    // An unknown name throws instead of returning null.
    if (member.isEmpty())
    {
      throw new RuntimeException("The member variable '"+name+"' is unknown");
    }

    var var = member.get();
    var builder = Variable.create(var.name(), repo.getIvyClassForType(var.type()))
            .withDescription(var.helpText());
    // The help context is set only when the member defines one; otherwise the builder keeps its
    // own default.
    if (var.context() != null)
    {
      builder.withHelpContext(var.context());
    }
    
    return builder.toVariable();
  }
  
}
