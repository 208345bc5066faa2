/*
 * Declares an empty marker interface with no methods of its own.
 */
package ch.veltavan.ivy.persistence.restricted.query;

public interface IPersistentQuery
{
  // mark interface
}
