/*
 * Holds a single ViewSchema component named view.
 */
package ch.veltavan.ivy.process.schema.root;

public record PermissionsSchema(ViewSchema view) {}
