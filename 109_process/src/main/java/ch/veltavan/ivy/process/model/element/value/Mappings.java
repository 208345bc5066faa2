package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.ListValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Strings;

public class Mappings extends ListValueObject<Mappings, Mapping>
{
  /**
   * A shared instance that holds no mappings.
   */
  public static final Mappings EMPTY = new Mappings();

  public static Mappings single(String left, String right)
  {
    return new Mappings(new Mapping(left, right));
  }

  public Mappings(Mapping...mappingEntries)
  {
    // The list is backed by the given array and has a fixed size. The list constructor, by
    // contrast, copies into an unmodifiable list.
    super(Arrays.asList(mappingEntries));
  }

  public Mappings(List<Mapping> mappingList)
  {
    // Copied, so later changes to the caller's list do not reach this instance.
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }

  public Mappings addAll(Mappings additionalMappings)
  {
    // Mappings from this instance come first, then the additional ones. Duplicates are kept.
    List<Mapping> mappings = new ArrayList<>(this.getValue());
    mappings.addAll(additionalMappings.asList());
    return new Mappings(mappings);
  }

  /**
   * find the mapping which maps to the left side.
   * @param leftSide of the mapping to look for
   * @return the mapping or null if no such mapping is found
   */
  public Mapping findMapping(String leftSide)
  {
    // Returns the first match only. A null leftSide throws.
    return find(mapping ->
      leftSide.equals(mapping.getLeftSide()))
        .orElse(null);
  }

  /**
   * Finds the mappings whose left side is or starts with the given variable.
   *
   * @param var the variable to look for
   * @return the mentioned mappings for var
   */
  public Mappings findMappingsForVar(String var)
  {
    // Keeps "a" and "a.b" for var "a", but not "ab".
    return new Mappings(getValue().stream()
            .filter(mapping -> var.equals(mapping.getLeftSide())
            || Strings.CS.startsWith(mapping.getLeftSide(), var + "."))
            .toArray(Mapping[]::new));
  }

  /**
   * Replaces a mapping to the left side with a new one.
   *
   * @param old the mapping to be replaced.
   * @param newValue New Value to the for the mapping to the left.
   * @return a new Mappings instance with the added Mapping.
   * @throws IllegalArgumentException if the old mapping is absent within the set
   */
  public Mappings replace(Mapping old, String newValue)
  {
    API.checkParameterNotNull(old, "old");
    List<Mapping> mappings = new ArrayList<>(getValue());
    // Replaces the first mapping equal to old, at its position.
    int index = mappings.indexOf(old);
    if (index < 0)
    {
      throw new IllegalArgumentException("Mapping with key '"+old.getLeftSide()+"' is absent and cannot be replaced.");
    }

    mappings.set(index, new Mapping(old.getLeftSide(), newValue));
    return new Mappings(mappings);
  }

  /**
   * Removes the mapping with the given left side.
   * @throws IllegalArgumentException if no such mapping exists
   */
  public Mappings remove(String var)
  {
    API.checkParameterNotNull(var, "var");
    // Removes only the first mapping with this left side, even if there are more.
    Mapping entry = findMapping(var);
    if (entry == null)
    {
      throw new IllegalArgumentException("Mapping with key '"+var+"' is absent and cannot be removed.");
    }

    List<Mapping> mappings = new ArrayList<>(getValue());
    mappings.remove(entry);
    return new Mappings(mappings);
  }

  @Override
  protected Mappings createInternal(List<Mapping> items)
  {
    // Builds instances through the copying list constructor.
    return new Mappings(items);
  }
}
