/*
 * Sets up HTTP Digest authentication for a JAX-WS client and turns the failure CXF raises on
 * repeatedly rejected credentials into a plain 401. initialize adds an out interceptor and, for
 * HTTP conduits, installs a Digest policy from the "username" and "password" properties. The
 * interceptor does nothing on normal sends; when an outbound fault has an IOException cause whose
 * message starts with "Authorization loop detected", it replaces the exception with an
 * HTTPException carrying status 401 and the conduit's target address.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPException;

public class HttpDigestAuthenticationFeature implements WebServiceClientFeature
{
	public static final String USERNAME_PROPERTY_NAME = "username";
	public static final String PASSWORD_PROPERTY_NAME = "password";

	@Override
	public void initialize(WebServiceClientFeatureContext context)
	{
		Client proxy = ClientProxy.getClient(context.getBindingProvider());
		// Added whether or not the conduit is HTTP, since it only reacts to faults.
		proxy.getOutInterceptors().add(new AuthLoopHandlingInterceptor());
		Conduit conduit = proxy.getConduit();
		if (conduit instanceof HTTPConduit httpConduit)
		{
			AuthorizationPolicy policy = new AuthorizationPolicy();
			policy.setAuthorizationType("Digest");
			String username = (String) context.getProperties().get(USERNAME_PROPERTY_NAME);
			policy.setUserName(username);
			String password = (String) context.getProperties().get(PASSWORD_PROPERTY_NAME);
			policy.setPassword(password);
			httpConduit.setAuthorization(policy);
		}
	}

	private static class AuthLoopHandlingInterceptor extends AbstractPhaseInterceptor<Message>
	{

		private AuthLoopHandlingInterceptor()
		{
			// Sits in the prepare-send-ending phase, so its handleFault is reached when the chain
			// unwinds after a failure during sending.
			super("prepare-send-ending");
		}

		@Override
		public void handleMessage(Message message) throws Fault
		{
			// Nothing to do on the way out; all the work happens in handleFault.
			;
		}

		@Override
		public void handleFault(Message message)
		{
			Exception exc = message.getContent(Exception.class);
			// Example: a cause message "Authorization loop detected on Conduit ..." matches, while
			// a cause with a null message or any other text leaves the fault unchanged.
			if (exc != null && exc.getCause() instanceof IOException
					&& exc.getCause().getMessage() != null
					&& exc.getCause().getMessage().startsWith("Authorization loop detected"))
			{
				Conduit conduit = (Conduit) message.getContextualProperty(Conduit.class.getName());
				try
				{
					URL url = URI.create(conduit.getTarget().getAddress().getValue()).toURL();
					message.setContent(Exception.class, new HTTPException(401, "Unauthorized", url));
				}
				catch (MalformedURLException | NullPointerException | IllegalArgumentException ignored)
				{
					;
				}
			}
		}

	}
}
