/*
 * Immutable list of color variables found by name: every change returns a new ColorVars over a
 * fresh unmodifiable copy. Name lookups take the first match, so with duplicate names named,
 * remove and update see only the first.
 */
package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Custom color variable mappings
 */
public record ColorVars(List<ColorVar> colors) implements Iterable<ColorVar> {
  
  public ColorVars(ColorVar... mappingEntries) {
    this(List.of(mappingEntries));
  }
  
  public ColorVars(List<ColorVar> colors) {
    // List.copyOf makes the list unmodifiable and throws on null entries.
    this.colors = List.copyOf(colors);
  }
  
  public ColorVars remove(String varName) {
    Optional<ColorVar> item = colors.stream()
            .filter(var -> Objects.equals(var.getName(), varName))
            .findFirst();
    if (item.isPresent()) {
      var items = new ArrayList<>(colors);
      items.remove(item.get());
      return new ColorVars(items);
    }
    // Unknown names return this same instance unchanged.
    return this;
  }
  
  public Stream<ColorVar> stream() {
    return colors.stream();
  }
  
  public Optional<ColorVar> named(String varName) {
    return colors.stream().filter(var -> Objects.equals(var.getName(), varName)).findFirst();
  }

  public ColorVars update(ColorVar newVar) {
    API.checkParameterNotNull(newVar, "newVar");
    var existing = named(newVar.getName());
    if (existing.isEmpty()) {
      // An unknown name is appended, so updating red on [blue] gives [blue, red]; a known one is
      // replaced in place, keeping order.
      return add(newVar);
    }
    var list = new ArrayList<>(colors);
    int indexOf = list.indexOf(existing.get());
    list.set(indexOf, newVar);
    return new ColorVars(list);
  }

  public ColorVars add(ColorVar mapping) {
    List<ColorVar> mappings = new ArrayList<>(colors);
    // No name check here, so add can create duplicates.
    mappings.add(mapping);
    return new ColorVars(mappings);
  }

  @Override
  public Iterator<ColorVar> iterator() {
    return colors.iterator();
  }

  public boolean isEmpty() {
    return colors.isEmpty();
  }
}
