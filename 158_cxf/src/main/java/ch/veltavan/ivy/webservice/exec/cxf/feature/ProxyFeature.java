/*
 * Points a JAX-WS client's HTTP conduit at a proxy server and optionally authenticates to it.
 * Host, non-proxy hosts and port each come from the feature properties, falling back to the
 * matching JVM system property when the feature value is blank. A port that fails to parse clears
 * all three proxy settings and raises a RuntimeException; proxy credentials are applied only after
 * the proxy settings succeed.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class ProxyFeature implements WebServiceClientFeature
{
	@Override
	public void initialize(WebServiceClientFeatureContext context)
	{
		Client proxy = ClientProxy.getClient(context.getBindingProvider());
		Conduit conduit = proxy.getConduit();
		if (conduit instanceof HTTPConduit httpConduit)
		{
			HTTPClientPolicy policy = httpConduit.getClient();
			try
	    {
        policy.setProxyServer(readValue(context, "proxy.host", "http.proxyHost"));
        policy.setNonProxyHosts(readValue(context, "proxy.nonProxyHosts", "http.nonProxyHosts"));
        String port = readValue(context, "proxy.port", "http.proxyPort");
        // The port stays null when both the port and the proxy host are unset; otherwise it is
        // parsed, so "8080" gives 8080 and "80a" throws NumberFormatException.
        policy.setProxyServerPort(port == null && StringUtils.isEmpty(policy.getProxyServer()) ? null : Integer.valueOf(port));
	    }
	    catch (NumberFormatException ex)
	    {
        // Clearing the settings before rethrowing keeps the policy from holding a host or
        // non-proxy list without a valid port.
        policy.setProxyServer(null);
        policy.setNonProxyHosts(null);
        policy.setProxyServerPort(null);
        throw new RuntimeException("Invalid port number", ex);
	    }	
			setProxyAuth(context, httpConduit);
		}
	}

	private void setProxyAuth(WebServiceClientFeatureContext context, HTTPConduit httpConduit)
	{
		Map<String, Object> properties = context.getProperties();
		final String scheme = (String) properties.get("proxy.auth.scheme");
		final String username = (String) properties.get("proxy.auth.username");
		final String password = (String) properties.get("proxy.auth.password");
		// Credentials are set only when both username and password are non-empty; the scheme may
		// be null and is passed on as it is.
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password))
		{
			ProxyAuthorizationPolicy authPolicy = new ProxyAuthorizationPolicy();
			authPolicy.setUserName(username);
			authPolicy.setPassword(password);
			authPolicy.setAuthorizationType(scheme);
			httpConduit.setProxyAuthorization(authPolicy);

			// Allows the conduit to resend a request up to five times, which it needs to answer
			// proxy authentication challenges and redirects.
			httpConduit.getClient().setMaxRetransmits(5);
			httpConduit.getClient().setAutoRedirect(true);
		}
	}

	/**
	 * A null, empty or whitespace-only feature value falls back to the system property, which may
	 * itself be null.
	 */
	private static String readValue(WebServiceClientFeatureContext context, String featurePropertyName, String systemPropertyName)
	{
		String value = (String) context.getProperties().get(featurePropertyName);
		if (StringUtils.isBlank(value))
		{
			return System.getProperty(systemPropertyName);
		}
		return value;
	}
}
