package ch.veltavan.ivy.process.model.search;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Special temporary object to generate a element find query.
 *
 */
public class By<T extends BaseElement>
{
  /**
   * Receives this query on every find call; the filters are read only when a find method runs.
   */
  private final Finder<T> elementFinderCallback;
  /**
   * All filters must match an element (AND), and they are tested in insertion order until the
   * first one fails. An empty list matches every element.
   */
  private final List<Filter<BaseElement>> filters = new ArrayList<>();

  public By(Finder<T> elementFinderCallback)
  {
    this.elementFinderCallback = elementFinderCallback;
  }

  /**
   * Initialize search by element name.
   *
   * @param name element name
   *
   * @return the element find request by element name.
   */
  public By<T> name(String name)
  {
    return addFilter(new NameFilter(name));
  }

  /**
   * Initialize search by element name.
   *
   * @param namePattern element name pattern
   *
   * @return the element find request by element name.
   */
  public By<T> name(Pattern namePattern)
  {
    return addFilter(new NamePatternFilter(namePattern));
  }

  /**
   * Initialize search by element description.
   *
   * @param name element description
   *
   * @return the element find request by element description.
   */
  public By<T> description(String name)
  {
    return addFilter(new DescriptionFilter(name));
  }

  /**
   * Initialize search by element description.
   *
   * @param namePattern element description pattern
   *
   * @return the element find request by element description.
   */
  public By<T> description(Pattern namePattern)
  {
    return addFilter(new DescriptionPatternFilter(namePattern));
  }

  /**
   * Initialize search by element tag.
   *
   * @param tag element tag
   *
   * @return the element find request by a tag.
   */
  public By<T> tag(String tag)
  {
    return addFilter(new TagFilter(tag));
  }

  /**
   * Initialize search by element tag pattern.
   *
   * @param tagPattern pattern matched against the raw tags
   *
   * @return the element find request by a tag pattern.
   */
  public By<T> tag(Pattern tagPattern)
  {
    return addFilter(new TagPatternFilter(tagPattern));
  }

  /**
   * Initialize search by element PID.
   *
   * @param pid the PID to set
   *
   * @return the element find request by element PID.
   */
  public By<T> pid(PID pid)
  {
    return addFilter(new PidFilter(pid));
  }

  /**
   * Initialize search by element model interface.
   *
   * @param type element type
   *
   * @return the element find request by element model interface.
   */
  public <C extends BaseElement> By<C> type(Class<C> type)
  {
    // TypeFilter tests the element's runtime class with isAssignableFrom. Passing a model
    // interface matches every implementation of it, so null and concrete classes are rejected up
    // front.
    if (type == null || !type.isInterface())
    {
      throw new IllegalArgumentException("The search type must be a model interface");
    }
    // Returns the same instance under a new element type. All earlier filters stay in effect.
    return (By<C>) addFilter(new TypeFilter(type));
  }

  /**
   * Additionally add a custom filter to this query.
   *
   * @return the element find request by a custom filter.
   */
  public By<T> and(Filter<? super T> customFilter)
  {
    // The cast only changes the static type. Filters run in the order they were added, so call
    // type(...) first if this filter should only see elements of that type.
    return addFilter((Filter<BaseElement>) customFilter);
  }

  /**
   * Additionally add a custom filter to this query.
   *
   * @return the element find request by a custom filter.
   */
  public By<T> and(List<? extends Filter<? super T>> customFilters)
  {
    // Only the list itself is checked. Null entries are added as they are.
    API.checkParameterNotNull(customFilters, "customFilters");
    // Copies the entries into this query. Later changes to the caller's list have no effect here.
    filters.addAll((List) customFilters);
    return this;
  }

  private By<T> addFilter(Filter<BaseElement> filter)
  {
    filters.add(filter);
    return this;
  }

  /**
   * Returns the live list, not a copy. Changes made through it alter this query.
   */
  public List<Filter<BaseElement>> toFilters()
  {
    return filters;
  }

  /**
   * Searches all matching {@link ProcessElement}s in this process.
   *
   * @return list of all found elements
   */
  public List<T> find()
  {
    return elementFinderCallback.find(this);
  }

  /**
   * Searches the first matching {@link ProcessElement} in this process.
   *
   * @return the first found element
   */
  public T findOne()
  {
    return elementFinderCallback.findOne(this);
  }

  /**
   * Searches all matching {@link ProcessElement}s and also in all sub processes recursively.
   *
   * @return list of all found elements
   */
  public List<T> findDeep()
  {
    return elementFinderCallback.findDeep(this);
  }

  /**
   * Searches the first matching {@link ProcessElement} and also in all sub processes recursively.
   *
   * @return the first found element
   */
  public T findOneDeep()
  {
    return elementFinderCallback.findOneDeep(this);
  }

  /**
   * Element find filter.
   *
   * @param <T> element model interface type
   */
  public interface Filter<T extends BaseElement>
  {

    boolean matches(T element);
  }

  private static class NameFilter implements Filter<BaseElement>
  {
    private final String nameToMatch;

    private NameFilter(String name)
    {
      this.nameToMatch = name;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      // Exact, case-sensitive match. An element with a null name never matches.
      return nameToMatch.equals(element.getName());
    }
  }

  private static class NamePatternFilter implements Filter<BaseElement>
  {
    private final Pattern namePattern;

    private NamePatternFilter(Pattern namePattern)
    {
      this.namePattern = namePattern;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      // find() accepts a match anywhere in the name. Anchor the pattern with ^ and $ to require
      // the whole name.
      return namePattern.matcher(element.getName()).find();
    }
  }

  private static class DescriptionFilter implements Filter<BaseElement>
  {
    private final String descriptionToMatch;

    private DescriptionFilter(String description)
    {
      this.descriptionToMatch = description;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      return descriptionToMatch.equals(element.getDescription());
    }
  }

  private static class DescriptionPatternFilter implements Filter<BaseElement>
  {
    private final Pattern descriptionPattern;

    private DescriptionPatternFilter(Pattern descriptionPattern)
    {
      this.descriptionPattern = descriptionPattern;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      // A null description yields false instead of being handed to the matcher.
      return Optional.ofNullable(element.getDescription())
              .map(descriptionPattern::matcher)
              .map(Matcher::find)
              .orElse(false);
    }
  }

  private static class TagFilter implements Filter<BaseElement>
  {
    private final String tag;

    private TagFilter(String tag)
    {
      this.tag = tag;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      // Elements that are not Tagable never match a tag filter.
      if (element instanceof Tagable)
      {
        return ((Tagable) element).getTags().contains(tag);
      }
      return false;
    }
  }

  private static class TagPatternFilter implements Filter<BaseElement>
  {
    private final Pattern tagPattern;

    private TagPatternFilter(Pattern tagPattern)
    {
      this.tagPattern = tagPattern;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      if (element instanceof Tagable)
      {
        // The pattern runs once against the whole raw tag value, not against each tag separately.
        return tagPattern.matcher(((Tagable) element).getTags().getRawValue()).find();
      }
      return false;
    }
  }

  public static class PidFilter implements Filter<BaseElement>
  {
    public final PID pidToMatch;

    private PidFilter(PID pid)
    {
      this.pidToMatch = pid;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      return pidToMatch.equals(element.getPid());
    }
  }

  public static class TypeFilter implements Filter<BaseElement>
  {
    public final Class<? extends BaseElement> typeToMatch;

    private TypeFilter(Class<? extends BaseElement> type)
    {
      this.typeToMatch = type;
    }

    @Override
    public boolean matches(BaseElement element)
    {
      // Matches the interface itself and every class implementing it or one of its subinterfaces.
      return typeToMatch.isAssignableFrom(element.getClass());
    }
  }

  /**
   * Callback interface for the actual element finding.
   * <p>
   * This technical interface exists to decouple the element find filter generation in {@link By} from an actual element
   * finder that find the matching elements in a process.
   * </p>
   *
   * @param <T> element model type
   */
  public interface Finder<T extends BaseElement>
  {

    /**
     * @see By#find()
     */
    List<T> find(By<T> elementFilters);

    /**
     * @see By#findOne()
     */
    T findOne(By<T> elementFilters);

    /**
     * @see By#findDeep()
     */
    List<T> findDeep(By<T> elementFilters);

    /**
     * @see By#findOneDeep()
     */
    T findOneDeep(By<T> elementFilters);
  }
}
