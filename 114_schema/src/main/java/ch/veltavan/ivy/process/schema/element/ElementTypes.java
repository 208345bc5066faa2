/*
 * Empty interface, used by NodeSchema as the custom schema type of its type field.
 */
package ch.veltavan.ivy.process.schema.element;

public interface ElementTypes
{
}
