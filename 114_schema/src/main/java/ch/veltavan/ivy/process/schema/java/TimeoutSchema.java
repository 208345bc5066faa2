/*
 * Holds a timeout's seconds and error, both kept as strings.
 */
package ch.veltavan.ivy.process.schema.java;

public record TimeoutSchema(String seconds, String error) {}
