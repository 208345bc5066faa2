/*
 * Performs HTTP Basic login for an ivy session from the request's Authorization header. Credential
 * checks go through AuthenticatedUserCache, so repeated requests in one HTTP session can reuse the
 * user. A failed login destroys the ivy session and raises an unauthorized request error.
 */
package ch.veltavan.ivy.request.restricted.basic;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.security.Password;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

public class BasicAuthProvider {

	private static final String LOGIN_NOT_SUCCESSFUL = "LOGIN-NOT-SUCCESSFUL";
	private static final String AUTHORIZATION = "Authorization";
	
	private final BasicAuthHeader authorization;

	public BasicAuthProvider(HttpServletRequest httpRequest) {
		this(getAuthorizationHeader(httpRequest));
	}

	public BasicAuthProvider(BasicAuthHeader authorization) {
		this.authorization = authorization;
	}

	private static BasicAuthHeader getAuthorizationHeader(HttpServletRequest httpRequest) {
		Principal user = httpRequest.getUserPrincipal();
		// When the container already supplies a principal, the header is ignored and no Basic
		// login happens.
		if (user != null) {
			return null;
		}
		return BasicAuthHeader.fromHeader(httpRequest.getHeader(AUTHORIZATION))
				.orElse(null);
	}
	
	public boolean isAuthorizationSet() {
		if (authorization != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false without a header and true after a successful login; otherwise it ends the
	 * session and throws.
	 */
	public boolean doHttpBasicAuth(ISession session) throws RequestException {
		if (!isAuthorizationSet()) {
			return false;
		}
		boolean successfulLogin = loginHttpBasicUser(session);
		if (successfulLogin) {
			return true;
		}

		session.getSecurityContext().sessions().destroy(session.getIdentifier(), LOGIN_NOT_SUCCESSFUL);
		throw RequestExceptionBuilder.unauthorized().build();
	}

	public boolean loginHttpBasicUser(ISession session) {
		try {
			// Passing this class as authenticator keeps its cache entries apart from those of
			// other authenticators.
			AuthenticatedUserCache.instance().authenticateUser(session, authorization.getUserName(), new Password(authorization.getPassword()), BasicAuthProvider.class);
			return true;
		} catch (AuthenticationException ex) {
			return false;
		}
	}
}
