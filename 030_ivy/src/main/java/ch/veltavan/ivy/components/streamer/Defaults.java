package ch.veltavan.ivy.components.streamer;

import ch.veltavan.ivy.components.ArcZClass;
import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.CollectionZClass;
import ch.veltavan.ivy.components.DecisionZClass;
import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.IOZClass;
import ch.veltavan.ivy.components.PlaceZClass;
import ch.veltavan.ivy.components.PortZClass;
import ch.veltavan.ivy.components.ResourcePoolZClass;
import ch.veltavan.ivy.components.TextPortZClass;
import ch.veltavan.ivy.components.TransitionZClass;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lookup of the default Java classes by their keys.
 */
public final class Defaults
{
  /**
   * A LinkedHashMap keeps insertion order, so keyAtJavaClass returns the first key registered for
   * a class. Each class appears once here, so keys and classes map one to one.
   */
  private static final Map<String, Class<?>> javaClasses = new LinkedHashMap<String, Class<?>>();

  static
  {
    javaClasses.put("Big", BigZClass.class);
    javaClasses.put("Collection", CollectionZClass.class);
    javaClasses.put("NP", PortZClass.class);
    javaClasses.put("TP", TextPortZClass.class);
    javaClasses.put("IO", IOZClass.class);
    javaClasses.put("Arc", ArcZClass.class);
    javaClasses.put("Decision", DecisionZClass.class);
    javaClasses.put("Gate", GateZClass.class);
    javaClasses.put("Place", PlaceZClass.class);
    javaClasses.put("Transition", TransitionZClass.class);
    javaClasses.put("ResourcePool", ResourcePoolZClass.class);
  }

  private Defaults()
  {}

  /**
   * @param key a key like "Big", "NP" etc.
   * @return the default class at the given <code>key</code> or null, if
   * there is none
   */
  public static Class<?> javaClassAt(String key)
  {
    // An unknown key yields null rather than an exception.
    return javaClasses.get(key);
  }

  /**
   * @return the key at the given <code>javaClass</code>, or null, if
   * <code>javaClass</code> isn't a default Java class
   */
  public static String keyAtJavaClass(Class<?> javaClass)
  {
    // This is a linear scan over the entries, in insertion order.
    Iterator<String> iterator = javaClasses.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      // No value in the map is null, so this equals call cannot fail. A javaClass of null never
      // matches, so the result is null.
      if (javaClasses.get(key).equals(javaClass))
      {
        return key;
      }
    }
    return null;
  }

}
