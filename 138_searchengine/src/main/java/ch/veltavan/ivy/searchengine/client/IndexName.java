/*
 * Wraps an index name string in its own type for method signatures.
 */
package ch.veltavan.ivy.searchengine.client;

public record IndexName(String name)
{
}
