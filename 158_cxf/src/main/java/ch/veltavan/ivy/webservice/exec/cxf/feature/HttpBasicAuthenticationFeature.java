/*
 * Applies HTTP Basic authentication to a JAX-WS client by setting a new authorization policy,
 * built from the "username" and "password" context properties, on its HTTP conduit; other conduit
 * types are left as they are.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;

public class HttpBasicAuthenticationFeature implements WebServiceClientFeature
{
	public static final String USERNAME_PROPERTY_NAME = "username";
	public static final String PASSWORD_PROPERTY_NAME = "password";

	@Override
	public void initialize(WebServiceClientFeatureContext context)
	{
		Client proxy = ClientProxy.getClient(context.getBindingProvider());
		Conduit conduit = proxy.getConduit();
		if (conduit instanceof HTTPConduit httpConduit)
		{
			// The new policy replaces any authorization already on the conduit; an absent property
			// gives a null username or password, and a non-string value fails the cast with
			// ClassCastException.
			AuthorizationPolicy policy = new AuthorizationPolicy();
			policy.setAuthorizationType("Basic");
			String username = (String) context.getProperties().get(USERNAME_PROPERTY_NAME);
			policy.setUserName(username);
			String password = (String) context.getProperties().get(PASSWORD_PROPERTY_NAME);
			policy.setPassword(password);
			httpConduit.setAuthorization(policy);
		}
	}
}
