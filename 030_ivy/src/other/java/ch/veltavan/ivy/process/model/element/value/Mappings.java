/*
 * Holds an ordered list of Mapping entries as a value object. add copies the list and returns a
 * new Mappings, so the original is left unchanged. EMPTY is built with no entries.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Mappings extends SimpleValueObject<List<Mapping>> implements Iterable<Mapping>
{
  public static final Mappings EMPTY = new Mappings();
  
  public Mappings(Mapping... mappingEntries)
  {
    // Arrays.asList wraps the given array without copying it. The list constructor below copies
    // its input and makes it unmodifiable.
    super(Arrays.asList(mappingEntries));
  }
  
  public Mappings(List<Mapping> mappingList)
  {
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }
  
  @Override
  public Iterator<Mapping> iterator()
  {
    return asList().iterator();
  }
  
  public List<Mapping> asList()
  {
    return getValue();
  }
  
  public Mappings add(Mapping mapping)
  {
    List<Mapping> mappings = new ArrayList<>(getValue());
    mappings.add(mapping);
    // Goes through the list constructor, so the result holds its own unmodifiable copy.
    return new Mappings(mappings);
  }
  
  public boolean isEmpty()
  {
    return getValue().isEmpty();
  }
}
