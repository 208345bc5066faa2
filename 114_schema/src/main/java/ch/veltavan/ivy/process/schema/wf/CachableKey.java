/*
 * String constants naming the cache settings: group, entry, name and time.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface CachableKey
{
  String GROUP = "group";
  String ENTRY = "entry";
  String NAME = "name";
  String TIME = "time";
}
