/*
 * Adds a WS-Security UsernameToken to outgoing SOAP messages of a JAX-WS client. initialize
 * configures a WSS4J out interceptor with the "username" property as user and a plain-text
 * password type. The interceptor subclass runs WSS4J's message and fault handling with the
 * thread's context class loader switched to the loader of the SAAJ implementation class, so SAAJ
 * lookups made during that work resolve against it.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

public class WSSecurityAuthenticationFeature implements WebServiceClientFeature
{
	public static final String USERNAME_PROPERTY_NAME = "username";
	public static final String PASSWORD_PROPERTY_NAME = "password";

	@Override
	public void initialize(WebServiceClientFeatureContext context)
	{
		Client proxy = ClientProxy.getClient(context.getBindingProvider());
		String username = (String) context.getProperties().get(USERNAME_PROPERTY_NAME);
		// Keys follow WSS4J's configuration names for the action, the user and the password type.
		Map<String, Object> outProps = new HashMap<>();
		outProps.put("action", "UsernameToken");
		outProps.put("user", username);
		outProps.put("passwordType", "PasswordText");
		WSS4JOutInterceptor wssOut = new SaajAwareOutInterceptor(outProps);
		proxy.getOutInterceptors().add(wssOut);
	}

	public static class SaajAwareOutInterceptor extends WSS4JOutInterceptor
	{
		public SaajAwareOutInterceptor(Map<String, Object> props)
		{
			super(props);
		}

		@Override
		public void handleMessage(SoapMessage message) throws Fault
		{
			execWithSaaj(() -> super.handleMessage(message));
		}

		@Override
		public void handleFault(SoapMessage message)
		{
			execWithSaaj(() -> super.handleFault(message));
		}

		/**
		 * The previous loader is restored in finally, so the switch never outlasts the call, even
		 * when the runnable throws.
		 */
		private static void execWithSaaj(Runnable r)
		{
			Thread thread = Thread.currentThread();
			ClassLoader oldTcl = thread.getContextClassLoader();
			thread.setContextClassLoader(SAAJMetaFactoryImpl.class.getClassLoader());
			try
			{
				r.run();
			}
			finally
			{
				thread.setContextClassLoader(oldTcl);
			}
		}
	}
}
