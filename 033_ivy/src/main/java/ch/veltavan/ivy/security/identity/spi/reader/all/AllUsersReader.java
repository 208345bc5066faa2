package ch.veltavan.ivy.security.identity.spi.reader.all;

import ch.veltavan.ivy.security.identity.spi.UserIdentity;

import java.util.List;

/**
 * Fetches all users (but it also can read all groups into the result)
 * <p>
 * The implementation returns the users that should also get synchronized into Axon Ivy.
 * However, it cannot be guaranteed that <b>all</b> these returned users will get synchronized.
 * The effective synchronization behavior depends on the synchronization configuration.
 */
public interface AllUsersReader {

  /**
   * @param context
   * @return the users that should be synchronized into Axon Ivy
   */
  List<UserIdentity> get(AllUsersContext context);
}
