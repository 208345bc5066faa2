package ch.veltavan.ivy.security;

import com.google.inject.ProvidedBy;

import java.util.Set;

/**
 * Provides role names which should
 * be configured in the given security context.
 */
@ProvidedBy(RoleConfigurationDelgatorProvider.class)
public interface IRoleConfigurationDelegator
{

  /**
   * All role names which should be configured in the given security context.
   * 
   * @param securityContext
   * @return all role names which should be configured in the given security context.
   */
  Set<String> getRoleIdsConfiguredIn(ISecurityContext securityContext);

}
