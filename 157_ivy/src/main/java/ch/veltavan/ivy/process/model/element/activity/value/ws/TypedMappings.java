package ch.veltavan.ivy.process.model.element.activity.value.ws;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Typed mapping entries for web service parameter mapping
 */
public class TypedMappings extends SimpleValueObject<List<TypedMapping>> implements Iterable<TypedMapping> {

  /**
   * Constructs new typed mapping list
   * @param mappingEntries the param entries to be set
   */
  public TypedMappings(TypedMapping... mappingEntries) {
    // Arrays.asList makes no copy; the list is fixed-size and backed by the argument array.
    super(Arrays.asList(mappingEntries));
  }

  /**
   * Constructs new typed mapping list
   * @param mappingList the param entries to be set
   */
  public TypedMappings(List<TypedMapping> mappingList) {
    // The copy detaches this object from later changes to the caller's list, and the wrapper
    // rejects modification; a null list fails here.
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }

  @Override
  public Iterator<TypedMapping> iterator() {
    return getValue().iterator();
  }

  /**
   * Gets the embedded java.util.List
   * @return the mapping-entry list
   */
  public List<TypedMapping> asList() {
    return getValue();
  }

  /**
   * Add a new mapping entry. The new entry will be attached to the end of a copy of this mapping list.
   *
   * @param mapping the mapping to be added to this mapping list
   * @return a new mapping list instance
   */
  public TypedMappings add(TypedMapping mapping) {
    // A copy is needed because the held list cannot grow; this instance stays unchanged and the
    // result is unmodifiable again.
    List<TypedMapping> mappings = new ArrayList<>(getValue());
    mappings.add(mapping);
    return new TypedMappings(mappings);
  }
}
