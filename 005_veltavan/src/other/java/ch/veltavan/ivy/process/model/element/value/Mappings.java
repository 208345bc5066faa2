package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;

/**
 * a sequential collection of {@link Mapping}
 */
public record Mappings(List<Mapping> mappings) implements Iterable<Mapping> {

  /** global constant for no mappings object */
  public static final Mappings EMPTY = new Mappings();

  public static Mappings single(String left, String right) {
    return new Mappings(new Mapping(left, right));
  }

  /**
   * @param mappings initial mappings
   */
  public Mappings(Mapping... mappings) {
    this(List.of(mappings));
  }

  /**
   * @param mappings initial mappings
   */
  public Mappings(List<Mapping> mappings) {
    // Immutable copy. Like List.of above, it throws NullPointerException on a null list or null
    // element, so no stored mapping is null.
    this.mappings = List.copyOf(mappings);
  }

  /**
   * Indicates whether this list is empty
   *
   * @return true if this list contains no mapping
   */
  public boolean isEmpty() {
    return mappings.isEmpty();
  }

  public Mappings addAll(Mappings additionalMappings) {
    // Every modifier builds a new list and returns a new Mappings; this instance never changes.
    List<Mapping> list = new ArrayList<>(mappings());
    list.addAll(additionalMappings.mappings());
    return new Mappings(list);
  }

  /**
   * Looks up a mapping
   *
   * @param leftSide the mapping key to lookup
   * @return the mapping to which the given key is mapped or null if no mapping for this key can be found
   */
  public Mapping findMapping(String leftSide) {
    // If several mappings share a left side, the first one wins. leftSide must not be null.
    return mappings.stream()
        .filter(mapping -> leftSide.equals(mapping.getLeftSide()))
        .findFirst().orElse(null);
  }

  /**
   * Returns list of mappings for the specified left side variable
   * 
   * @param var available variable
   * @return list of mappings
   */
  public Mappings findMappingsForVar(String var) {
    // var "in" selects "in" and "in.name", but not "input".
    return new Mappings(mappings().stream()
        .filter(mapping -> var.equals(mapping.getLeftSide())
            || Strings.CS.startsWith(mapping.getLeftSide(), var + "."))
        .toArray(Mapping[]::new));
  }

  /**
   * Adds the specified mapping to the list of mappings.
   *
   * @param mapping The mapping to add to the list of mappings
   * @return the new mappings object
   */
  public Mappings add(Mapping mapping) {
    var list = new ArrayList<>(mappings());
    list.add(mapping);
    return new Mappings(list);
  }

  /**
   * Replaces the specified mapping by a new one.
   * If mapping is present it is removed and a new one is put in place.
   *
   * @param old the old mapping to replace
   * @param newValue the new right side expression
   * @throws IllegalArgumentException if the old mapping cannot be found
   * @return the new mappings object
   */
  public Mappings replace(Mapping old, String newValue) {
    API.checkParameterNotNull(old, "old");
    List<Mapping> list = new ArrayList<>(mappings());
    // Replaces only the first equal mapping, at its position, so [a, b, c]
    // with a replaced becomes [a', b, c].
    int index = list.indexOf(old);
    if (index < 0) {
      throw new IllegalArgumentException("Mapping with key '" + old.getLeftSide() + "' is absent and cannot be replaced.");
    }
    list.set(index, new Mapping(old.getLeftSide(), newValue));
    return new Mappings(list);
  }

  @Override
  public Iterator<Mapping> iterator() {
    // The list is unmodifiable, so remove() on this iterator throws UnsupportedOperationException.
    return mappings.iterator();
  }
  
  public Stream<Mapping> stream() {
    return mappings.stream();
  }


  @Override
  public String toString() {
    return mappings.toString();
  }
}
