/*
 * Contributes a usage metric that reports the identity providers in use and the counts of users
 * and licensed users across the whole security manager.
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

public class SecuritySystemUsageMetric implements UsageMetric {

  /**
   * Holds the set of distinct identity provider ids together with the total and licensed user
   * counts.
   */
  public static record SecuritySystemMetric(Set<String> identityProviders, long users, long licensedUsers) {}

  @Inject
  private ISecurityManager securityManager;

  @Override
  public boolean isRelevant() {
    // Relevance is delegated entirely to isProductiveEngine.
    return isProductiveEngine();
  }

  @Override
  public Map<String, SecuritySystemMetric> contribute() {
    // The metric is published under a single key, "SecuritySystem".
    return Map.of("SecuritySystem", new SecuritySystemMetric(
        idpNames(), securityManager.countUsers(), securityManager.countLicensedUsers()
    ));
  }

  @SuppressWarnings("restriction")
  private Set<String> idpNames() {
    // Only contexts that implement ISecurityContextInternal contribute a provider id. Collecting
    // into a set removes duplicates, so two contexts using the same provider count once.
    return securityManager.securityContexts().all().stream()
            .filter(ISecurityContextInternal.class::isInstance)
            .map(ISecurityContextInternal.class::cast)
            .map(ISecurityContextInternal::identityProvider)
            .map(IdentityProvider::id)
            .collect(Collectors.toSet());
  }

}
