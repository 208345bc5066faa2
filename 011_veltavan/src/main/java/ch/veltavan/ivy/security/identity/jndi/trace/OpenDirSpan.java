/*
 * Traces the opening of a directory context, using the config's default context name as the span's
 * target.
 */
package ch.veltavan.ivy.security.identity.jndi.trace;

import ch.veltavan.naming.JndiConfig;
import ch.veltavan.util.IvyRuntimeException;

import javax.naming.InvalidNameException;
import javax.naming.Name;

public final class OpenDirSpan extends LdapSpan {

  public OpenDirSpan(JndiConfig config) {
    super(config, toDefaultContextName(config), "Open Dir");
  }

  /**
   * Rethrows InvalidNameException unchecked, since it runs inside the super(...) call.
   */
  private static Name toDefaultContextName(JndiConfig config) {
    try {
      return config.getDefaultContextName();
    } catch (InvalidNameException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

}
