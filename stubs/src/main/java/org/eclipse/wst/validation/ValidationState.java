// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import java.util.HashMap;
import java.util.Map;

/** State that validators share during one validation run, by validator id. */
public class ValidationState
{
  private final Map<String, Object> states = new HashMap<>();

  public Object get(String id) { return states.get(id); }
  public void put(String id, Object value) { states.put(id, value); }
}
