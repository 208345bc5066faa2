package ch.veltavan.ivy.security.identity.spi.reader.single;

import ch.veltavan.ivy.security.identity.spi.UserIdentity;

/**
 * Fetches a single user.
 */
public interface SingleUserReader {

  /**
   * @param ctx
   * @return maybe a user or even {@code null}. If null is returned, then Axon Ivy will report back the user is 'not found' to the frontend.
   */
  UserIdentity get(SingleUserContext ctx);

}
