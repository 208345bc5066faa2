/*
 * Picks the identity a sub-process call runs under: a user, the system user, a role, everybody,
 * anonymous, or an existing session. Each choice returns the sub request builder so the chain can
 * continue.
 */
package ch.veltavan.ivy.bpm.engine.client.sub;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

@PublicAPI
public interface SubSessionChooser {

  @PublicAPI
  SubRequestBuilder user(String userName);

  @PublicAPI
  SubRequestBuilder user(IUser user);

  @PublicAPI
  SubRequestBuilder systemUser();

  @PublicAPI
  SubRequestBuilder role(String roleName);

  @PublicAPI
  SubRequestBuilder role(IRole role);

  @PublicAPI
  SubRequestBuilder everybody();

  @PublicAPI
  SubRequestBuilder anonymous();

  @Deprecated(since = "13.1.0", forRemoval = true)
  @PublicAPI
  SubRequestBuilder anonymousWithRole(IRole role);

  @Deprecated(since = "13.1.0", forRemoval = true)
  @PublicAPI
  SubRequestBuilder anonymousWithRole(String roleName);

  SubRequestBuilder session(ISession session);

}
