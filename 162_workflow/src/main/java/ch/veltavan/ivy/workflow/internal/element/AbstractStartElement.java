/*
 * Base for start elements backed by a StartElementDefinition. The pid, name, description and
 * request paths come from that definition. Names and descriptions are macro-expanded in the
 * context of the process model version on every call. Access depends on an anonymous flag and a
 * list of role names. The names are resolved against the application's role repository only when
 * roles or access are asked for.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.role.IRoleRepository;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.List;
import java.util.Objects;

public abstract class AbstractStartElement extends AbstractProcessStart implements ILocalizedProcessStart {

  private final StartElementDefinition startDefinition;
  private final List<String> roles;
  private final boolean anonymous;

  protected AbstractStartElement(WorkflowProcessModelVersion wfPmv,
          ProcessStartInternal processStart,
          StartElementDefinition startDefinition,
          List<String> roles,
          boolean anonymous) {
    super(wfPmv, processStart);
    this.startDefinition = startDefinition;
    this.roles = roles;
    this.anonymous = anonymous;
  }

  @Override
  public PID pid() {
    return startDefinition.element().pid();
  }

  @Override
  public String getName() {
    // Expanded anew on each call with no caching; names() wraps this method, so localized lookups
    // go through the same expansion.
    return new MacroExpander(getProcessModelVersion()).expand(startDefinition.element().name());
  }

  @Override
  public ILocalizedStrings names() {
    return ILocalizedStrings.create(this::getName);
  }

  @Override
  public String getDescription() {
    return new MacroExpander(getProcessModelVersion()).expand(startDefinition.element().description());
  }

  @Override
  public ILocalizedStrings descriptions() {
    return ILocalizedStrings.create(this::getDescription);
  }

  @Override
  public String getRequestPath() {
    return startDefinition.requestPath();
  }

  @Override
  public String getUserFriendlyRequestPath() {
    return startDefinition.userFriendlyRequestPath();
  }

  @Override
  @Deprecated(since = "13.1.0", forRemoval = true)
  public ISecurityMember getActivator() {
    IRoleRepository repo = getProcessModelVersion().getApplication().getSecurityContext().roles();
    // An empty role list gives null before any lookup; otherwise only the first name is resolved,
    // and a name with no role also yields whatever find returns.
    if (roles.isEmpty()) {
      return null;
    }
    return repo.find(roles.getFirst());
  }

  @Override
  public List<IRole> roles() {
    IRoleRepository repo = getProcessModelVersion().getApplication().getSecurityContext().roles();
    // Names without a matching role are dropped, so names [A, B] with only A defined give [A].
    return roles.stream()
            .map(name -> repo.find(name))
            .filter( Objects::nonNull )
            .toList();
  }

  @Override
  public boolean canAccess(IUserToken userToken) {
    // The checks run in a fixed order. An anonymous start admits anyone, even an unauthenticated
    // user. Otherwise the user must be authenticated, and an empty role list then admits every
    // such user. If role names are set but none resolves, access is denied rather than opened.
    if (anonymous) {
      return true;
    }
    if (!userToken.authenticated()) {
      return false;
    }
    if (roles.isEmpty()) {
      return true;
    }
    var allRoles = roles();
    if (allRoles.isEmpty()) {
      return false;
    }
    return allRoles.stream().anyMatch(r -> r.isMember(userToken));
  }

  @Override
  public boolean anonymous() {
    return anonymous;
  }

}
