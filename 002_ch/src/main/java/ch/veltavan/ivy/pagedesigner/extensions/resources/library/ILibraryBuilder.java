/*
 * Builds a resource URL; AbstractLibraryBuilder implements it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

public interface ILibraryBuilder
{
  public String build();

}
