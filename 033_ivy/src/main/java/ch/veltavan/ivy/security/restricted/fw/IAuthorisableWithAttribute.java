package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;

/**
 * An authorisable that answers <code>MATCHES THIS.attribute</code> statements of permission rules.
 */
public interface IAuthorisableWithAttribute extends IAuthorisable
{
  /**
   * @param tx the transaction to read with
   * @param session the session the permission is checked for
   * @param attributeName the name of the attribute in the rule
   * @return true if the given session matches the named attribute of this object
   */
  boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName);
}
