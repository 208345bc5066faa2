/*
 * Holds a document id, a long version and the document JSON.
 */
package ch.veltavan.ivy.searchengine.client;

public record IndexDocument(String id, long version, String json)
{
}
