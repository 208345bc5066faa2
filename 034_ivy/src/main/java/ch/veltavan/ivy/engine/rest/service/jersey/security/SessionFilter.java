/*
 * Picks the session for a REST request and attaches it to the request, both as a property and as a
 * RestSecurityContext. createSession tries its sources in a fixed order: the existing session,
 * unless an Authorization header re-check rejects it; a principal from the web container; a new
 * session from the header authenticator; the system-user session for PermitAll methods; and a
 * temporary developer session in dev mode. If every source is empty, detect throws
 * NotAuthorizedException.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.RestAuthProviders;
import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.RestAuthenticator;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;

import java.security.Principal;
import java.util.Optional;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.HttpHeaders;

class SessionFilter {
  private final ContainerRequestContext request;
  private final ISecurityContext securityContext;
  private final SecurityAnnotations securityAnnotations;

  public SessionFilter(ContainerRequestContext request, ISecurityContext securityContext, SecurityAnnotations securityAnnotations) {
    this.request = request;
    this.securityContext = securityContext;
    this.securityAnnotations = securityAnnotations;
  }

  SessionInfo detect(Optional<ISession> current) {

    SessionInfo result = createSession(current);

    if (result.isEmpty()) {
      // Thrown before any property is set, so a rejected request carries no session or security
      // context.
      throw new NotAuthorizedException("Custom"); // results in a 401 response
    }

    request.setProperty(ISession.class.getName(), result.session());
    request.setSecurityContext(new RestSecurityContext(result.session()));

    return result;
  }

  private SessionInfo createSession(Optional<ISession> current) {
    SessionInfo info = SessionInfo.existingOrEmpty(current);

    Optional<RestAuthenticator> auth = RestAuthProviders.forHeader(request.getHeaderString(HttpHeaders.AUTHORIZATION));
    // With no header the existing session is kept; if the header's authenticator rejects it, a
    // fresh session is sought below instead.
    if (!info.isEmpty()) {
      if (auth.isEmpty()) {
        return info; // it is not explicitly requested to change the session
      }
      if (auth.get().authenticateSession(info.session())) {
        return info;
      }
    }

    // Checked before header authentication, so a container-approved principal wins over
    // credentials sent in the header.
    var session = createSsoSession();
    if (!session.isEmpty()) {
      return session;
    }

    if (auth.isPresent()) {
      Optional<SessionInfo> created = auth.get().authenticateOn(securityContext)
              .map(SessionInfo::created);
      if (created.isPresent()) {
        return created.get();
      }
    }

    if (securityAnnotations.isPermitAll()) {
      // Marked as existing rather than created, because the system user session is shared and not
      // made for this request.
      return SessionInfo.existing(securityContext.sessions().systemUser());
    }

    return getTempDevSession();
  }

  private SessionInfo createSsoSession() {
    Principal user = request.getSecurityContext().getUserPrincipal();
    if (user == null) {
      return SessionInfo.empty();
    }

    var sessions = (ISessionRepositoryInternal)securityContext.sessions();
    // This temporary session is destroyed at once if the principal maps to no known user, so
    // failed logins leave no session behind.
    var session = (ISessionInternal)sessions.createTemporary("REST-SSO");
    session.authenticateWebContainerApprovedUser(user);
    if (session.isSessionUserUnknown()) {
      securityContext.sessions().destroy(session.getIdentifier(), "LOGIN-NOT-SUCCESSFUL");
      return SessionInfo.empty();
    }
    return SessionInfo.created(session);
  }

  private SessionInfo getTempDevSession() {
    // Outside dev mode this returns empty, and detect turns that into a 401.
    if (!ISecurityContextInternal.isDevMode(securityContext)) {
      return SessionInfo.empty();
    }

    var sessions = (ISessionRepositoryInternal)securityContext.sessions();
    var session = (ISessionInternal)sessions.createTemporary("DEV-MODE");
    // If no user named Developer exists, the temporary session is still returned without a changed
    // user.
    Optional.ofNullable(securityContext.users().find("Developer"))
            .ifPresent(devUser -> session.changeSessionUser(devUser, "DEV-MODE-AUTOLOGIN"));
    return SessionInfo.created(session);
  }

}
