/*
 * Bundles what the synchronization operations share during one run: the security context's
 * repositories, config and transaction executor, plus the log and counters. The constructor
 * indexes, once, every role that has a non-blank external name, so roles added later are not seen
 * by externalRoles. The constructor casts its argument to SecurityContext, so any other
 * ISecurityContext implementation fails with ClassCastException.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.role.RoleRepository;
import ch.veltavan.ivy.security.internal.user.UserRepository;
import ch.veltavan.ivy.security.synch.UserUpdateStatistic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SynchContext
{
  private final SecurityContext securityContext;
  private final SynchLog log;
  private final UserUpdateStatistic stats;
  private final Map<String, Set<IRole>> externalRoles;
  
  public SynchContext(ISecurityContext securityContext, SynchLog log, UserUpdateStatistic stats)
  {
    this.securityContext = (SecurityContext) securityContext;
    this.log = log;
    this.stats = stats;
    externalRoles = new HashMap<>();
    for (IRole role : securityContext.roles().all())
    {
      if (StringUtils.isBlank(role.getExternalName()))
      {
        continue;
      }
      // Several stored roles can share one external name, so each name maps to a set.
      Set<IRole> set = externalRoles.computeIfAbsent(role.getExternalName(), k -> new HashSet<>());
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

  public UserUpdateStatistic stats()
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
    // An unknown name yields an empty immutable set instead of null.
    return externalRoles.getOrDefault(externalName, Set.of());
  }
  
}
