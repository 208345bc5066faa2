/*
 * Contract for schema objects that expose a readable and writable string id.
 */
package ch.veltavan.ivy.process.schema.element;

public interface IdentifiedElement
{
  String getId();
  void setId(String id);
}
