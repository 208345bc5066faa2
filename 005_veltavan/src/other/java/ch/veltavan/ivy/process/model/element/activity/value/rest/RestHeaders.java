/*
 * Immutable list of REST header mappings, each with the header name on the left and the value on
 * the right. set and remove return new instances built from copies.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public record RestHeaders(List<Mapping> mappings) implements Iterable<Mapping> {

  private interface Header {
    String ACCEPT = "Accept";
  }

  public static final RestHeaders EMPTY = new RestHeaders();
  public static final Mapping ACCEPT_WILDCARD = new Mapping(Header.ACCEPT, "*/*");

  public RestHeaders(Mapping... mappingEntries) {
    this(List.of(mappingEntries));
  }

  public RestHeaders(List<Mapping> mappings) {
    this.mappings = List.copyOf(mappings);
  }

  public RestHeaders set(Mapping mapping) {
    // Appends without looking for an existing header of the same name, so duplicate names can
    // occur.
    var list = new ArrayList<>(mappings);
    list.add(mapping);
    return new RestHeaders(list);
  }

  public RestHeaders remove(String headerName) {
    // Names are compared case-sensitively, and only the first match is found. If a name occurs
    // twice, one call removes just one occurrence.
    Optional<Mapping> item = mappings.stream().filter(header -> header.getLeftSide().equals(headerName)).findFirst();
    if (item.isPresent()) {
      var items = new ArrayList<>(mappings);
      items.remove(item.get());
      return new RestHeaders(items);
    }
    // When no header matches, the same instance is returned unchanged.
    return this;
  }

  @Override
  public Iterator<Mapping> iterator() {
    return mappings.iterator();
  }

  public Stream<Mapping> stream() {
    return mappings.stream();
  }

  public boolean isEmpty() {
    return mappings.isEmpty();
  }
}
