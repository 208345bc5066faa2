/*
 * Contributes a usage metric under the key SecuritySystem. It holds the set of identity provider
 * ids in use plus the user and licensed-user counts from the injected security manager, and it is
 * reported only when isProductiveEngine() holds.
 */
package ch.veltavan.ivy.security.internal.usage;

import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SecuritySystemUsageMetric implements UsageMetric
{
  @Inject
  private ISecurityManager securityManager;

  public record SecuritySystemMetric(Set<String> identityProviders, long users, long licensedUsers) {}

  @Override
  public boolean isRelevant()
  {
    return isProductiveEngine();
  }

  @Override
  public Map<String, SecuritySystemMetric> contribute()
  {
    return Map.of("SecuritySystem", new SecuritySystemMetric(idpNames(), securityManager.countUsers(), securityManager.countLicensedUsers()));
  }

  private Set<String> idpNames()
  {
    // Contexts that are not ISecurityContextInternal are skipped. Collecting into a set merges
    // duplicates, so two contexts on the same provider yield one id.
    return securityManager.securityContexts().all().stream()
      .filter(ISecurityContextInternal.class::isInstance)
      .map(ISecurityContextInternal.class::cast)
      .map(ISecurityContextInternal::identityProvider)
      .map(IdentityProvider::id)
      .collect(Collectors.toSet());
  }
}
