/*
 * Signs a session in as the user that the web container reports as already authenticated, looking
 * the name up in the session's security context. A name that could not be found is remembered in a
 * session attribute, so an immediate repeat of the same name skips the lookup. A found user clears
 * that memory and may replace the session user, but never with the system user. Authentication
 * failures are swallowed, leaving the session as it was.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * @see ISessionInternal#authenticateWebContainerApprovedUser(Principal)
 */
class WebContainerApprovedUserAuthenticator {

	/**
	 * Session attribute holding the single most recent name that could not be found; only one name
	 * is remembered.
	 */
	private static final String LAST_UNKNOWN_USER = "LastUnknownUser"; //$NON-NLS-1$
	
	/**
	 * Authentication mode recorded for users signed in here, and used later to decide whether such
	 * a user may be replaced.
	 */
	private static final String HTTP_SERVLET_REQUEST_REMOTE_USER = "HttpServletRequest.RemoteUser"; //$NON-NLS-1$

	private ISessionInternal session;
	/**
	 * Taken from the session once at construction, so later lookups use that context.
	 */
	private ISecurityContext securityContext;
	
	WebContainerApprovedUserAuthenticator(ISessionInternal session) {
		this.session = session;
		this.securityContext = session.getSecurityContext();
	}
	
	/**
	 * @see ISessionInternal#authenticateWebContainerApprovedUser(Principal)
	 */
	void authenticate(Principal userProvidedByWebContainer) {
		// A null principal or a blank name leaves the session untouched.
		if (isInvalidUser(userProvidedByWebContainer)) {
			return;
		}
		String userName = userProvidedByWebContainer.getName();
		if (userWasNotFoundEarlier(userName)) {
			return;
		}
		IUser user = findUser(userName);
		if (user != null) {
			// The unknown-name memory is cleared as soon as any user is found, even if that user
			// is then not signed in.
			resetUnknownUserCache();
			if (shouldAuthenticateUser(user)) {
				try {
					session.authenticateSessionUser(user, HTTP_SERVLET_REQUEST_REMOTE_USER);
				} catch (AuthenticationException ex) {
					//nothing to do with these type of EX
				}
			}
		} else {
			cacheThatUserWasNotFound(userName);
		}
	}

	private boolean isInvalidUser(Principal userProvidedByWebContainer) {
		if (userProvidedByWebContainer == null) {
			return true;
		}
		String userName = userProvidedByWebContainer.getName();
		return StringUtils.isBlank(userName);
	}

	private IUser findUser(String userName) {
		IUser user = null;
		// For "DOMAIN\bob" the lookup first tries "bob", the text after the first backslash, and
		// falls back to the full "DOMAIN\bob" if that finds nothing.
		if (containsWindowsDomain(userName)) {
			user = securityContext.findUser(removeWindowsDomain(userName));
		}
		if (user == null) {
			//nothing found without domain, try the full name
			user = securityContext.findUser(userName);
		}
		return user;
	}

	private static boolean containsWindowsDomain(String authenticatedUser) {
		return StringUtils.contains(authenticatedUser, "\\"); //$NON-NLS-1$
	}

	private static String removeWindowsDomain(String authenticatedUser) {
		return StringUtils.substringAfter(authenticatedUser, "\\"); //$NON-NLS-1$
	}

	/**
	 * Only the most recent unknown name is compared: after "a" then "b" both fail, a new request
	 * for "a" runs the lookup again.
	 */
	private boolean userWasNotFoundEarlier(String userName) {
		Object lastUnknownAuthenticatedUser = session.getAttribute(LAST_UNKNOWN_USER);
		if (lastUnknownAuthenticatedUser != null && lastUnknownAuthenticatedUser.equals(userName)) {
			return true;
		}
		return false;
	}
	
	private void cacheThatUserWasNotFound(String userName) {
		session.setAttribute(LAST_UNKNOWN_USER, userName);
	}
	
	private void resetUnknownUserCache() {
		session.removeAttribute(LAST_UNKNOWN_USER);
	}	
	
	/**
	 * Returns true when the session has no known user, or when a different user holds it who was
	 * signed in by this same mode; a user signed in any other way is not replaced, and the system
	 * user is never chosen.
	 */
	private boolean shouldAuthenticateUser(IUser user) {
		boolean isSystemUser = user.equals(securityContext.getSystemUser());
		if (isSystemUser) {
			return false;
		}
		if (session.isSessionUserUnknown()) {
			return true;
		}
		// Reached only when the session user is known, so getSessionUser is not called for an
		// unknown user.
		boolean wrongSessionUser = !session.getSessionUser().equals(user);
		boolean sameAuthenticationMode = HTTP_SERVLET_REQUEST_REMOTE_USER.equals(session.getAuthenticationMode());
		if (wrongSessionUser && sameAuthenticationMode) {
			return true;
		}
		return false;
	}
	
}
