/*
 * Pairs a document id with a score that may be null.
 */
package ch.veltavan.ivy.searchengine.client;

public record ScoredId(String id, Double score)
{
}
