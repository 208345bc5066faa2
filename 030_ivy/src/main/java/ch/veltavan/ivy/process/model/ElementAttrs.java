package ch.veltavan.ivy.process.model;

import java.util.Map;
import java.util.Optional;

/**
 * The model attributes {@link ProcessModelVersion#getAttr()} are not that close to the VDM anymore
 * compared with {@link BaseElement} model. <br>
 * To fill that semantic gap, and to serving a quickest possible access to the attributes this facilities is build.
 * <p>
 * It is especially helpful for decorator model views.
 * For example, FormattedElementAttrs parses the stuff to number format values
 * or MappedElementName provides a name decorator based on {@link ElementMapper#mapAttributesToStream}.
 *
 */
public interface ElementAttrs
{

  /**
   * puts the value by key to store.
   *
   * @param key code
   * @param value value of the attribute
   */
  void put(String key, Object value);

  /**
   * @param key code
   * @return value of the attribute
   */
  Optional<String> get(String key);

  /**
   * @param <T> return type
   * @param key code
   * @param clientClass type of the value to return
   * @return value of the attribute
   */
  <T> Optional<T> getObj(String key, Class<T> clientClass);

  /**
   * @return all attributes registered with {@link #put(String, Object)}
   */
  Map<String, Object> asMap();

}
