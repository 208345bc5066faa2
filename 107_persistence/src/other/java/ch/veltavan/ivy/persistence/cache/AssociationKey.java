package ch.veltavan.ivy.persistence.cache;

/**
 * Key for an object association cache, must have equals and hashcode.
 */
public abstract class AssociationKey
{
}
