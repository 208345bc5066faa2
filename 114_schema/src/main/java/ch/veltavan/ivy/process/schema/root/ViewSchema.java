/*
 * Holds a single allowed flag as a boolean.
 */
package ch.veltavan.ivy.process.schema.root;

public record ViewSchema(boolean allowed) {
  
}
