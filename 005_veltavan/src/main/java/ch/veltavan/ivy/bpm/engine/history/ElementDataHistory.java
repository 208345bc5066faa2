/*
 * Read-only view of named attribute values recorded for one execution.
 */
package ch.veltavan.ivy.bpm.engine.history;

import java.util.Set;

public interface ElementDataHistory
{
  Object getAttributeValue(String name);

  Set<String> getAttributeNames();
}
