/*
 * Pairs an error value with its cause, both as strings.
 */
package ch.veltavan.ivy.process.schema.error;

public record ErrorDefinitionSchema(String error, String cause) {}
