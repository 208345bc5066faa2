/*
 * Configures NTLM authentication for a JAX-WS client in one of two modes chosen by the
 * "NTLM.challenge" property. With challenge on, the default, the request context asks for the
 * asynchronous HTTP conduit and carries NTCredentials built from the username, password,
 * workstation and domain properties for the challenge handshake. With challenge off, the same
 * credentials are written as an NTLM authorization policy on the HTTP conduit and chunking is
 * disabled. In both modes an HTTP conduit gets automatic redirects.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.xml.ws.BindingProvider;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;

public class NTLMAuthenticationFeature implements WebServiceClientFeature
{
	/**
	 * Typed reads of the feature properties; an absent or null key yields null or an empty
	 * Optional, while a non-string value fails the String cast.
	 */
	private record WsProps(Map<String, Object> props)
	{
	  String string(String key)
	  {
	    return Optional.ofNullable(props.get(key))
	        .map(String.class::cast)
	        .orElse(null);
	  }
	  
	  /**
	   * Blank text counts as unset; any other text that isn't "true", ignoring case, parses as
	   * false.
	   */
	  Optional<Boolean> bool(String key)
    {
      return Optional.ofNullable(props.get(key))
          .map(String.class::cast)
          .filter(Predicate.not(String::isBlank))
          .map(Boolean::parseBoolean);
    }
	}

	@Override
	public void initialize(WebServiceClientFeatureContext context)
	{
	  BindingProvider bindingProvider = context.getBindingProvider();
	  WsProps props = new WsProps(context.getProperties());
		
		Client proxy = ClientProxy.getClient(bindingProvider);
		// Example: missing or "" gives true, "false" gives false, and "yes" also gives false.
		boolean challenge = props.bool("NTLM.challenge").orElse(Boolean.TRUE);
		// Written in both modes, so false explicitly asks for the synchronous conduit.
		proxy.getRequestContext().put("use.async.http.conduit", challenge);
		
		NTCredentials credentials = createNTCredentials(props);
		if (challenge)
		{
			proxy.getRequestContext().put(Credentials.class.getName(), credentials);
		}

		Conduit conduit = proxy.getConduit();
		if (conduit instanceof HTTPConduit httpConduit)
		{
			httpConduit.getClient().setAutoRedirect(true);
			if (!challenge)
			{
				httpConduit.getClient().setAllowChunking(false);
				setNtlmAuthHeader(credentials, httpConduit);
			}
		}
	}

	private void setNtlmAuthHeader(NTCredentials credentials, HTTPConduit httpConduit)
	{
		// Edits the conduit's existing policy in place, unlike the Basic and Digest features,
		// which set a new one.
		AuthorizationPolicy auth = httpConduit.getAuthorization();
		auth.setAuthorizationType("NTLM");
		auth.setUserName(credentials.getUserPrincipal().getName());
		auth.setPassword(credentials.getPassword());
	}

	private static NTCredentials createNTCredentials(WsProps properties)
	{
		String username = properties.string("username");
		String password = properties.string("password");
		String workstation = properties.string("NTLM.workstation");
		String domain = properties.string("NTLM.domain");
		return new NTCredentials(username, password, workstation, domain);
	}
}
