/*
 * Keeps the raw string as its value and parses it into an Anything once, at construction. Later
 * reads use that parsed tree: getInscriptions turns its top-level string entries into key-value
 * pairs, and getAnythingRaw returns it through Anything.copy.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnythingBasedValueObject extends SimpleValueObject<String>
{

  protected Anything anything;

  public AnythingBasedValueObject(String rawAnything)
  {
    super(rawAnything);
    anything = Anything.read(rawAnything);
  }

  /**
   * Only the string values of the top-level Anything entries are returned.
   */
  public Set<Map.Entry<String, String>> getInscriptions()
  {
    Map<String, String> map = new HashMap<>();
    // The empty prefix leaves keys unchanged. Any entry whose type is not STRING is skipped, so
    // nested entries add nothing.
    addChildren(map, anything, "");
    return map.entrySet();
  }

  private void addChildren(Map<String, String> map, Anything any, String prefix)
  {
    for (String key : any.keys())
    {
      Anything entry = any.safeGet(key);
      if (entry.getType() == Anything.ValueType.STRING)
      {
        String stringEntry = entry.asString((String)null);
        map.put(prefix+key, stringEntry);
      }
    }
  }

  public String getRaw()
  {
    return getValue();
  }
  
  public Anything getAnythingRaw()
  {
    return Anything.copy(anything);
  }

}
