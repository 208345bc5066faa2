/*
 * Identifies a binding by its key so it can be passed back to unbind.
 */
package ch.veltavan.ivy.configuration.restricted;

public interface IConfigBindHandle
{
  String key();
}
