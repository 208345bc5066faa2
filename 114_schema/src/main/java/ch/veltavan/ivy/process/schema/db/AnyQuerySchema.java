/*
 * Immutable record pairing a query string with a quote flag.
 */
package ch.veltavan.ivy.process.schema.db;

public record AnyQuerySchema(String query, boolean quote)
{}
