/*
 * Disables selected WS-Policy assertions for a client on the current thread. initialize reads the
 * comma separated policy.disabled property and turns it into QNames with parsePoliciesProperty and
 * toNames. It then registers an IgnorablePolicyInterceptorProvider for those names on the bus's
 * ThreadLocalPolicyInterceptorProviderRegistry. That registry must already be installed on the
 * bus; otherwise only a warning is logged. configure resets each new conduit's client settings to
 * a default HTTPClientPolicy.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature.policy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPConduitConfigurer;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.cxf.ws.policy.IgnorablePolicyInterceptorProvider;
import org.apache.cxf.ws.policy.PolicyInterceptorProviderRegistry;

/**
 * Can be used to disable certain policies (e.g. encryption)
 */
public class IgnorePolicyFeature implements WebServiceClientFeature, HTTPConduitConfigurer
{
  /**
   * A comma separated list of <namespace:localpart> tuples qualifying the
   * policies which should be ignored. ie: <br>
   * <code>policy.disabled=http://www.w3.org/ns/ws-policy:UsingAddressing</code>
   * <br>
   * To disable multiple policies you may list each in its own <namespace:localpart> tuple
   * or separate the local parts with a "|" ie: <code>
   * policy.disabled=http://www.w3.org/ns/ws-policy:UsingAddressing|JustAssync
   * </code>
   */
  public static final String POLICY_DISABLED = "policy.disabled";

  /**
   * Looked up once per instance, when the feature is created, from the process model version that
   * is current at that time.
   */
  private final Logger LOGGER = IProcessModelVersion.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE);

  @Override
  public void initialize(WebServiceClientFeatureContext context)
  {
    String disabled = (String) context.getProperties().get(POLICY_DISABLED);
    Set<QName> disabledPoliciesSet = parsePoliciesProperty(disabled);
    // Also empty when no tuple contains a colon, because toNames drops such tuples.
    if (disabledPoliciesSet.isEmpty())
    {
      LOGGER.warn(IgnorePolicyFeature.class.getSimpleName()
              + ": the property 'policy.disabled' does not contain any valid policies.");
      return;
    }
    
    Bus bus = ClientProxy.getClient(context.getBindingProvider()).getBus();
    PolicyInterceptorProviderRegistry extension = bus.getExtension(PolicyInterceptorProviderRegistry.class);
    // Registration only works if ThreadLocalPolicyInterceptorProviderRegistry.install has replaced
    // the bus's registry; the providers then apply to this thread until clearLocal is called.
    if (extension instanceof ThreadLocalPolicyInterceptorProviderRegistry)
    {
      LOGGER.debug(IgnorePolicyFeature.class.getSimpleName() + ": ignoring " + disabledPoliciesSet);
      ((ThreadLocalPolicyInterceptorProviderRegistry) extension)
              .registerLocal(new IgnorablePolicyInterceptorProvider(disabledPoliciesSet));
    } else
    {
      LOGGER.warn(IgnorePolicyFeature.class.getSimpleName()
              + ": failed to register ignored policies '" + disabled
              + "'");
    }
  }

  /**
   * Returns an empty set for null or blank input. Duplicate names collapse because the result is a
   * Set.
   */
  public static Set<QName> parsePoliciesProperty(String disabled)
  {
    if (StringUtils.isBlank(disabled))
    {
      return Collections.emptySet();
    }
    return Arrays.stream(disabled.split(","))
            .flatMap(IgnorePolicyFeature::toNames)
            .collect(Collectors.toSet());
  }

  private static Stream<QName> toNames(String policyTuple)
  {
    int split = policyTuple.lastIndexOf(":");
    if (split < 0)
    {
      // flatMap treats a null stream as empty, so a tuple without a colon is silently skipped.
      return null;
    }
    // The trim removes whitespace after a separating comma; the local part is used exactly as
    // written.
    String namespaceURI = policyTuple.substring(0, split).trim();
    String localPart = policyTuple.substring(split + 1);
    if (!localPart.contains("|"))
    {
      return Stream.of(new QName(namespaceURI, localPart));
    }
    // StringUtils.split drops empty tokens, so "a||b" yields two names that share one namespace.
    return Arrays.stream(StringUtils.split(localPart, "|"))
        .map(part -> new QName(namespaceURI, part));
  }

  @Override
  public void configure(String name, String address, HTTPConduit newConduit)
  {
    newConduit.setClient(new HTTPClientPolicy());
  }

}
