/*
 * Marker interface with no members; implementers need provide nothing.
 */
package ch.veltavan.ivy.application;

public interface IApplicationProperty
{
}
