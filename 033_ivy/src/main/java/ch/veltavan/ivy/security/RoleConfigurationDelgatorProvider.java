/*
 * Supplies the role configuration delegator through the injector, using a class that can be
 * swapped process-wide at run time; by default it reports no configured role ids.
 */
package ch.veltavan.ivy.security;

import com.google.inject.Injector;
import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.Set;

@Singleton
public class RoleConfigurationDelgatorProvider implements Provider<IRoleConfigurationDelegator>
{
  /**
   * Static, so bind and unbind affect every provider instance; get reads it on each call, so a
   * later bind changes what subsequent get calls build.
   */
  private static Class<? extends IRoleConfigurationDelegator> roleConfigDelegator = DefaultRoleConfigurationDelegator.class;
  @Inject private Injector injector;

  public static final void bind(Class<? extends IRoleConfigurationDelegator> roleConfig)
  {
    roleConfigDelegator = roleConfig;
  }

  /**
   * Restores the default delegator, which returns an empty role id set.
   */
  public static final void unbind()
  {
    roleConfigDelegator = DefaultRoleConfigurationDelegator.class;
  }

  @Override
  public IRoleConfigurationDelegator get()
  {
    return injector.getInstance(roleConfigDelegator);
  }

  private static final class DefaultRoleConfigurationDelegator implements IRoleConfigurationDelegator
  {
    @Override
    public Set<String> getRoleIdsConfiguredIn(ISecurityContext context)
    {
      return Collections.emptySet();
    }
  }
}
