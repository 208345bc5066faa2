/*
 * A process start backed by a start element definition. Names and descriptions are run through
 * macro expansion in the project's context, and access is decided by an anonymous flag plus a list
 * of role names. Role names are resolved against the application's security context each time they
 * are needed, and names that do not resolve are dropped.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.List;
import java.util.Objects;

public abstract class AbstractStartElement extends AbstractProcessStart implements ILocalizedProcessStart
{
  private final StartElementDefinition startDefinition;
  private final List<String> roles;
  private final boolean anonymous;

  protected AbstractStartElement(WorkflowProcessModelVersion wfPmv, ProcessStartInternal processStart, StartElementDefinition startDefinition, List<String> roles, boolean anonymous)
  {
    super(wfPmv, processStart);
    this.startDefinition = startDefinition;
    this.roles = roles;
    this.anonymous = anonymous;
  }
  
  @Override
  public PID pid()
  {
    return startDefinition.element().pid();
  }

  @Override
  public String getName()
  {
    // Creates a new MacroExpander on each call, so the expansion always runs against the current
    // project. getDescription works the same way.
    return new MacroExpander(getProcessModelVersion().project()).expand(startDefinition.element().name());
  }
  
  @Override
  public ILocalizedStrings names()
  {
    // The localized strings wrap a supplier that calls getName, so each lookup expands the macros
    // again.
    return ILocalizedStrings.create(this::getName);
  }
  
  @Override
  public String getDescription()
  {
    return new MacroExpander(getProcessModelVersion().project()).expand(startDefinition.element().description());
  }

  @Override
  public ILocalizedStrings descriptions()
  {
    return ILocalizedStrings.create(this::getDescription);
  }
  
  @Override
  public String getRequestPath()
  {
    return startDefinition.requestPath();
  }

  @Override
  public String getUserFriendlyRequestPath()
  {
    return startDefinition.userFriendlyRequestPath();
  }

  @Override
  @Deprecated(since="13.1.0", forRemoval=true)
  public ISecurityMember getActivator()
  {
    // Only the first configured role name is used. The result is null when no names are
    // configured, or when the repository's find returns null.
    var repo = getProcessModelVersion().getApplication().securityContext().roles();
    if (roles.isEmpty())
    {
      return null;
    }
    return repo.find(roles.getFirst());
  }
  
  @Override
  public List<IRole> roles()
  {
    var repo = getProcessModelVersion().getApplication().securityContext().roles();
    // The result keeps the order of the configured names and drops each name whose find returns
    // null.
    return roles.stream().map(name -> repo.find(name))
        .filter(Objects::nonNull)
        .toList();
  }

  @Override
  public boolean canAccess(IUserToken userToken)
  {
    // The checks run in this order. Anonymous starts admit everyone, even unauthenticated tokens.
    // An unauthenticated token is refused otherwise. An empty role list admits any authenticated
    // user. Configured names that all fail to resolve refuse access. Otherwise membership in any
    // one resolved role is enough.
    if (anonymous)
    {
      return true;
    }
    if (!userToken.authenticated())
    {
      return false;
    }
    if (roles.isEmpty())
    {
      return true;
    }
    var allRoles = roles();
    // Example: roles ["Manager"] with no role of that name in the repository gives an empty list,
    // so access is denied rather than opened to every authenticated user.
    if (allRoles.isEmpty())
    {
      return false;
    }
    return allRoles.stream().anyMatch(role -> role.isMember(userToken));
  }

  @Override
  public boolean anonymous()
  {
    return anonymous;
  }
}
