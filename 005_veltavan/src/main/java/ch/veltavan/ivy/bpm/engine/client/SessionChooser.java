package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

/**
 * Choose a session to process the request.
 */
@PublicAPI
public interface SessionChooser {

  /**
   * Each option picks the identity the request runs under and returns the RequestBuilder to
   * continue the chain. The String overloads take a name; the IUser and IRole overloads take the
   * object itself. anonymousWithRole is deprecated for removal.
   */
  @PublicAPI
  RequestBuilder user(String userName);

  @PublicAPI
  RequestBuilder user(IUser user);

  /**
   * execute the BPM process as system user
   *
   * @return the builder for method chaining.
   */
  @PublicAPI
  RequestBuilder systemUser();

  /**
   * The role overloads mirror the user overloads: one takes the role name, the other an IRole.
   */
  @PublicAPI
  RequestBuilder role(String roleName);

  @PublicAPI
  RequestBuilder role(IRole role);

  @PublicAPI
  RequestBuilder everybody();

  @PublicAPI
  RequestBuilder anonymous();

  /**
   * When an anonymous task is triggered not the 'anonymous' role will be
   * checked, rather than 'Everybody'.
   * <p>
   *
   * @param role the role of the anonymous session
   * @return the builder for method chaining.
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  RequestBuilder anonymousWithRole(IRole role);

  /**
   * When an anonymous task is triggered not the 'anonymous' role will be
   * checked, rather than 'Everybody'.
   * <p>
   *
   * @param roleName the name of the role of the anonymous session
   * @return the builder for method chaining.
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  RequestBuilder anonymousWithRole(String roleName);

  /**
   * Executes a call on the session you provided in the parameter.
   *
   * @param session the session the call will execute on.
   * @return the builder for method chaining.
   */
  RequestBuilder session(ISession session);
}
