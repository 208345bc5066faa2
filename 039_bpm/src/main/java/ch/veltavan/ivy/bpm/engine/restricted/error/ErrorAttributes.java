package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.api.API;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Attached attributes to provide more information that are used within the error handling process.
 *
 * @see ch.veltavan.ivy.bpm.error.BpmError
 */
public class ErrorAttributes {
  /**
   * LinkedHashMap keeps insertion order for names and values.
   */
  private final Map<String, Object> attributes;

  /**
   * Creates a new empty attributes list.
   *
   */
  public ErrorAttributes() {
    this.attributes = new LinkedHashMap<>();
  }

  private ErrorAttributes(Map<String, Object> attributes) {
    this.attributes = attributes;
  }

  /**
   * Adds a new attribute to this collection.
   *
   * @param name the name of the new attribute
   * @param value the value of the new attribute
   */
  public void add(String name, Object value) {
    // A null or empty name is rejected. The value may be null, and an existing name is
    // overwritten.
    API.checkParameterNotEmpty(name, "name");
    this.attributes.put(name, value);
  }

  /**
   * Adds an unnamed attribute to this collection, will be appended at the end of the
   * list.
   *
   * @param value the value of the new attribute
   */
  public void add(Object value) {
    // The name is the current size. With two entries the new name is "2"; an existing entry named
    // "2" would be replaced.
    String name = Integer.toString(this.attributes.size());
    add(name, value);
  }

  /**
   * Adds all attributes to this collection from an other error attributes collection.
   *
   * @param attribs the new attributes
   */
  public void addAll(ErrorAttributes attribs) {
    API.checkParameterNotNull(attribs, "attribs");
    // Entries are copied by name, and names already present take the incoming value.
    addAll(attribs.attributes);
  }

  /**
   * Adds all attributes to this collection from a map.
   *
   * @param attribs the new attributes
   */
  public void addAll(Map<String, Object> attribs) {
    API.checkParameterNotNull(attribs, "attribs");
    this.attributes.putAll(attribs);
  }

  /**
   * Gets all attribute names.
   * @return unmodifiable set of names
   */
  public Set<String> getNames() {
    return Collections.unmodifiableSet(this.attributes.keySet());
  }

  /**
   * Gets an attribute value.
   * @param name an attribute
   * @return attribute value
   */
  public Object get(String name) {
    return this.attributes.get(name);
  }

  /**
   * Checks if this contains any attributes.
   * @return true if at least one attribute exists
   */
  public boolean isNotEmpty()  {
    return !this.attributes.isEmpty();
  }

  /**
   * Gets all attribute values.
   * @return all values
   */
  public Object[] getValues() {
    // The values come back in insertion order.
    return this.attributes.values().toArray(new Object[this.attributes.size()]);
  }

  /**
   * Returns an unmodifiable view of the current attributes
   *
   * @return an unmodifiable attributes object backed by the current attributes
   */
  public ErrorAttributes getUnmodifiableCopy() {
    // A view, not a copy: later additions to this instance remain visible through it.
    return new ErrorAttributes(Collections.unmodifiableMap(this.attributes));
  }
}
