package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.persistence.IPersistentTransaction;

import java.util.List;

/**
 * An authorisable that provides the lists of <code>MATCHES xyz IN ALL|ANY OF THIS.list</code>
 * statements of permission rules.
 */
public interface IAuthorisableWithListAttribute extends IAuthorisable
{
  /**
   * @param tx the transaction to read with
   * @param listName the name of the list in the rule
   * @return the entries of the named list, whose attributes the rule then matches
   */
  List<IAuthorisableWithAttribute> getListAttribute(IPersistentTransaction tx, String listName);
}
