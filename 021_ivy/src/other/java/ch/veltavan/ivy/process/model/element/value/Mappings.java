package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.ListValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** Represents a number of {@link Mapping}s. */
public class Mappings extends ListValueObject<Mappings, Mapping>
{
  public static final Mappings EMPTY = new Mappings();

  public static Mappings single(String left, String right)
  {
    return new Mappings(new Mapping(left, right));
  }

  /** Any number of mapping expressions */
  public Mappings(Mapping... mappingEntries)
  {
    // Arrays.asList gives a fixed-size list backed by the given array, so no copy is made here,
    // unlike the List constructor.
    super(Arrays.asList(mappingEntries));
  }

  /** A collection of multiple mapping expressions */
  public Mappings(List<Mapping> mappingList)
  {
    // Copies the list and wraps it read-only, so later changes to the caller's list do not show
    // here.
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }

  public Mappings addAll(Mappings additionalMappings)
  {
    List<Mapping> mappings = new ArrayList<>(getValue());
    mappings.addAll(additionalMappings.asList());
    return new Mappings(mappings);
  }

  public Mapping findMapping(String leftSide)
  {
    // Returns only the first mapping with that left side, or null if there is none. A null
    // leftSide throws a NullPointerException.
    return find(mapping -> leftSide.equals(mapping.getLeftSide())).orElse(null);
  }

  public Mappings findMappingsForVar(String var)
  {
    // Keeps exact matches and every left side that starts with var followed by a dot, e.g. "out"
    // keeps "out" and "out.name". A null left side never matches.
    return new Mappings(getValue().stream()
              .filter(mapping -> var.equals(mapping.getLeftSide()) || StringUtils.startsWith(mapping.getLeftSide(), var + "."))
              .toArray(Mapping[]::new));
  }

  public Mappings replace(Mapping old, String newValue)
  {
    API.checkParameterNotNull(old, "old");
    List<Mapping> mappings = new ArrayList<>(getValue());
    // Only the first equal mapping is replaced, at its position.
    int index = mappings.indexOf(old);
    if (index < 0)
    {
      throw new IllegalArgumentException("Mapping with key '"+ old.getLeftSide() + "' "
              + "is absent and cannot be replaced.");
    }
    mappings.set(index, new Mapping(old.getLeftSide(), newValue));
    return new Mappings(mappings);
  }

  public Mappings remove(String var)
  {
    API.checkParameterNotNull(var, "var");
    Mapping entry = findMapping(var);
    if (entry == null)
    {
      throw new IllegalArgumentException("Mapping with key '"+ var + "' "
              + "is absent and cannot be removed.");
    }
    List<Mapping> mappings = new ArrayList<>(getValue());
    // Removes only the first mapping with that left side; others with the same key stay.
    mappings.remove(entry);
    return new Mappings(mappings);
  }

  @Override
  protected Mappings createInternal(List<Mapping> items)
  {
    return new Mappings(items);
  }
    
}
