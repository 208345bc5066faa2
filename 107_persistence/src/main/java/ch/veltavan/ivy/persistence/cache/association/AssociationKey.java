package ch.veltavan.ivy.persistence.cache.association;

/**
 * Subclasses are used as map keys in AssociationsCache, so each needs value-based equals and
 * hashCode.
 */
public abstract class AssociationKey
{
  // is just a marker class in order to distinct between different key types.
}
