package ch.veltavan.ivy.security.session;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ClusterSessionsSnapshot;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import java.util.List;

/**
 * Implementations must keep the per-method contracts. List results are unmodifiable snapshots that
 * do not follow later changes. find may return null, while current and both clusterSnapshot
 * variants never do. The system user session survives destroy. Only members marked PublicAPI
 * belong to the public surface; destroy with a trace reason and create with a name prefix are not
 * marked.
 */
@PublicAPI
public interface ISessionRepository {

  /**
   * A snapshot of all sessions.
   * This operation does not lock any resource and the result list won't be updated.
   *
   * @return immutable list of all sessions within a security-context
   */
  @PublicAPI
  List<ISession> all();

  /**
   * An snapshot of the sessions that belong to a user.
   * The user is identified by {@link IUser#getId()}
   * This operation does not lock any resource and the result list won't be updated.
   *
   * @param user the user to search sessions of
   * @return an immutable list of sessions, when the user has no sessions, the list is empty.
   */
  @PublicAPI
  List<ISession> ofUser(IUser user);

  /**
   * If the sessions object is an snapshot then this method
   * can be faster than using <code>all().size()</code>.
   *
   * @return the count of all known session
   */
  @PublicAPI
  long count();

  /**
   * Find a session by the session identifier.
   *
   * @param sessionIdentifier the session id
   * @return the session object or null
   */
  @PublicAPI
  ISession find(int sessionIdentifier);

  /**
   * An always existing {@link ISession} that has administrative{@link Privileges} and can be used
   * to modify repositories within a {@link ISecurityContext}.
   *
   * It uses the {@link ISecurityContext#getName()} as identifier, e.g. {@link ISession#getId()}
   * = <em>default</em>, {@link ISession#getSessionUserName()} = SYSTEM_USER_[default].
   * For an assymetric/2nd security-context it uses ivy/[security-context-name] as username.
   *
   * This {@link ISession} cannot be destroyed.
   *
   * @return the system user session to fix security system integrity
   */
  @PublicAPI
  ISession systemUser();

  /**
   * Retrieve the current active session.
   *
   * If the security-context does not know a current session, then it will automatically create a new anonymous session.
   * To destroy this session and force creation of a new one, you can use:
   * <code>ISecurityContext.current().sessions().destroy(CurrentUser.getSessionId())</code> .
   *
   * @return the current session, never null
   */
  @PublicAPI
  ISession current();

  /**
   * Destroy a session within this security-context
   *
   * @param sessionIdentifier session identifier
   */
  @PublicAPI
  default void destroy(int sessionIdentifier) {
    // The trace reason is passed as null, which the two-argument form allows. An implementation
    // therefore only has to provide destroy(int, String) to support both calls.
    destroy(sessionIdentifier, null);
  }

  /**
   * Destroy a session within this security-context
   *
   * @param sessionIdentifier session identifier
   * @param traceReason the reason of the session destruction, may be null
   */
  void destroy(int sessionIdentifier, String traceReason);

  /**
   * Creates an anonymous session and returns it.
   *
   * @return a new anonymous session object
   */
  @PublicAPI
  ISession create();

  /**
   * Creates an anonymous session with a given name and returns it.
   *
   * @param usernamePrefix a custom name prefix for the session, null for anonymous session name
   * @return a new anonymous session object
   */
  ISession create(String usernamePrefix);

  /**
   * Calculates a {@link ClusterSessionsSnapshot} of all known sessions in this
   * cluster. This operation is guaranteed to be not executed more
   * than once in a second. Read ahead {@link ch.veltavan.ivy.scripting.objects.EnginePrograms} to understand why
   * this operation is quite expensive and involves other cluster applications.
   *
   * @return a potential cached instance of a {@link ClusterSessionsSnapshot}, never null
   */
  @PublicAPI
  ClusterSessionsSnapshot clusterSnapshot();

  /**
   * Calculates a {@link ClusterSessionsSnapshot} of all known sessions in this
   * cluster. Read ahead {@link ch.veltavan.ivy.scripting.objects.EnginePrograms} to understand why
   * this operation is quite expensive and involves other cluster applications.
   * The parameter {@code maxAgeInMs} specifies how old a snapshot may maximal be in
   * order to be reused. If you call {@code clusterSnapshot(1000)}, then a snapshot
   * can be reused when one is created since 1 second.
   *
   * @param maxAgeInMs the maximal acceptable age of a potential cached {@link ClusterSessionsSnapshot}
   * @return a potential cached instance of a {@link ClusterSessionsSnapshot}, never null
   */
  @PublicAPI
  ClusterSessionsSnapshot clusterSnapshot(long maxAgeInMs);
}
