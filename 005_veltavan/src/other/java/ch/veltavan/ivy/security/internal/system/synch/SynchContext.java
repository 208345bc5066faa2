/*
 * Holds the shared state for one synchronization run: the security context, the log, the
 * statistics object, and an index of roles by external name. The index is built once, in the
 * constructor. Operations reach repositories, configuration and the transaction executor through
 * these accessors.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.role.RoleRepository;
import ch.veltavan.ivy.security.internal.user.UserRepository;
import ch.veltavan.ivy.security.synch.impl.UserUpdateStatisticImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SynchContext
{
  private final SecurityContext securityContext;
  private final SynchLog log;
  private final UserUpdateStatisticImpl stats;
  private final Map<String, Set<IRole>> externalRoles;

  public SynchContext(ISecurityContext securityContext, SynchLog log, UserUpdateStatisticImpl stats)
  {
    // The cast requires the concrete SecurityContext. Any other ISecurityContext causes a
    // ClassCastException.
    this.securityContext = (SecurityContext) securityContext;
    this.log = log;
    this.stats = stats;
    this.externalRoles = new HashMap<>();
    // Roles with a blank external name are skipped, and roles that share a name are grouped in one
    // set. Roles added after construction are not indexed.
    for (IRole role : securityContext.roles().all())
    {
      if (StringUtils.isBlank(role.getExternalName()))
      {
        continue;
      }
      var set = externalRoles.computeIfAbsent(role.getExternalName(), s -> new HashSet<IRole>());
      set.add(role);
    }
  }

  public UserRepository users()
  {
    return securityContext.users();
  }
  
  public RoleRepository roles()
  {
    return securityContext.roles();
  }

  public SynchLog log()
  {
    return log;
  }

  public UserUpdateStatisticImpl stats()
  {
    return stats;
  }

  public SecuritySystemConfig config()
  {
    return securityContext.config();
  }
  
  public ITransactionExecutor tx()
  {
    return securityContext.tx();
  }
  
  public Set<IRole> externalRoles(String externalName)
  {
    // An unknown name yields an empty immutable set. For a known name, the internal set itself is
    // returned.
    return externalRoles.getOrDefault(externalName, Set.of());
  }
}
