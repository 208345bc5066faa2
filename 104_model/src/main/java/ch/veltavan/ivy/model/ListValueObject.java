package ch.veltavan.ivy.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * helper for value objects that are able to store a list of other simple values
 */
public abstract class ListValueObject<SELF, ITEM> extends SimpleValueObject<List<ITEM>> implements Iterable<ITEM>
{
  @SuppressWarnings("javadoc")
  public ListValueObject(List<ITEM> mapping)
  {
    // The list is copied before wrapping, so later changes to the caller's list never reach this
    // object. Callers that change the result of asList get an exception. A null list throws
    // NullPointerException here.
    super(Collections.unmodifiableList(new ArrayList<>(mapping)));
  }

  /**
   * Creates an instance of the value object internally.
   * This method is inteded for sub-classes to provide a way to create their own instance
   * 
   * @param mappings the mapping to be created in the value object
   * @return the new value object instance
   */
  protected abstract SELF createInternal(List<ITEM> mappings);

  @Override
  public Iterator<ITEM> iterator()
  {
    // The iterator comes from the unmodifiable list, so its remove() throws.
    return asList().iterator();
  }

  /**
   * @return the simple mappings in a {@link List} instance
   */
  public List<ITEM> asList()
  {
    return getValue();
  }

  public Stream<ITEM> stream()
  {
    return StreamSupport.stream(spliterator(), false);
  }

  public Optional<ITEM> find(Predicate<ITEM> selector)
  {
    return stream().filter(selector).findFirst();
  }

  /**
   * creates a new value object with the given item appended.
   * 
   * @param mapping the item to append
   * @return the new extended mapping
   */
  public SELF add(ITEM mapping)
  {
    // The stored list is unmodifiable, so the item goes onto a fresh copy. This object stays
    // unchanged.
    List<ITEM> mappings = new ArrayList<>((Collection<ITEM>) getValue());
    mappings.add(mapping);
    return createInternal(mappings);
  }

  public SELF remove(ITEM item)
  {
    List<ITEM> items = new ArrayList<>((Collection<ITEM>) getValue());
    // Only the first equal element is removed. If none matches, a new object with equal content is
    // still returned.
    items.remove(item);
    return createInternal(items);
  }

  @SuppressWarnings("unchecked")
  public SELF remove(Predicate<ITEM> selector)
  {
    // Only the first item matching the selector is removed.
    Optional<ITEM> item = find(selector);
    if (item.isPresent())
    {
      return remove(item.get());
    }
    // No match returns this same instance, not a copy.
    return (SELF) this;
  }

  public boolean isEmpty()
  {
    return getValue().isEmpty();
  }
}
