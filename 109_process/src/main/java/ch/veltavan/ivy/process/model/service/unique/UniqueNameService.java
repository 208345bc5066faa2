/*
 * Works out a numeric suffix that keeps a name from clashing with other elements of the same type
 * in the element's parent process, and reports whether an element's name is shared. A name-reader
 * function supplies the compared name and the class limits which elements are searched.
 * getNextName searches the siblings, which exclude the element itself, then calcNextIndex takes
 * the highest numeric suffix behind the default name and adds one. getDuplicates does not exclude
 * the element, so its own name always counts once.
 */
package ch.veltavan.ivy.process.model.service.unique;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Generate a new unique name for an node element.
 * The current element is excluded
 */
public class UniqueNameService<T extends NodeElement>
{  
  private final T element;
  private final Function<T, String> nameReader;
  private final Class<T> intrface;

  @SuppressWarnings("unchecked")
  public UniqueNameService(T element)
  {
    // Compares by BaseElement::getName and searches only elements of the element's own class, as
    // reported by its type info.
    this(element, BaseElement::getName, (Class<T>) TypeInfo.ofElement(element).elementClass());
  }
  
  public UniqueNameService(T element, Function<T, String> nameReader, Class<T> intrface)
  {
    this.element = element;
    this.nameReader = nameReader;
    this.intrface = intrface;
  }
  
  /**
   * finds new unique name within process of given defaultName
   * @param defaultName "Request" with will generate "Request2" if "Request" exists
   * @return a unique name with indexes
   */
  public String getNextName(String defaultName)
  {
    List<T> siblings = getSiblings();
    String postfix = calcNextIndex(siblings, defaultName);
    return defaultName + postfix;
  }

  public boolean isDuplicated()
  {
    List<T> duplicates = getDuplicates();
    // The element itself is in the list, so a size above one means at least one other element has
    // the same name.
    if (duplicates.size() > 1)
    {
      return true;
    }
    return false;
  }

  public List<T> getDuplicates()
  {
    String name = nameReader.apply(element);
    return element.getParentProcess().search()
            .type(intrface)
            .and(other -> nameReader.apply(other).equals(name))
            .find();
  }
  
  private List<T> getSiblings()
  {
    return element.getParentProcess().search()
            .type(intrface)
            .and(sibling -> !sibling.equals(element))
            .find();
  }

  // internals
  private String calcNextIndex(List<T> siblings, String prefix)
  {
    // Example with prefix "Request" and siblings "Request", "Request3", "RequestX": the suffixes
    // "", "3" and "X" map to 1, 3 and -1, -1 is dropped, the max is 3, so "4" is returned. If no
    // sibling starts with the prefix, the result is empty and the default name is used unchanged.
    OptionalInt maxPostfix = siblings.stream()
            .map(nameReader::apply)
            .filter(Objects::nonNull)
            .filter(name -> name.startsWith(prefix))
            .map(name -> name.substring(prefix.length()))
            .mapToInt(UniqueNameService::postfixToInt)
            .filter(numeric -> numeric != -1)
            .max();
    if (!maxPostfix.isPresent())
    {
      return "";
    }
    return String.valueOf(maxPostfix.getAsInt() + 1);
  }
  
  private static int postfixToInt(String postfix)
  {
    if (StringUtils.isEmpty(postfix))
    {
      // An exact match of the prefix counts as index 1, so a lone "Request" leads to "Request2".
      return 1;
    }
    try
    {
      return Integer.parseInt(postfix);
    } catch (NumberFormatException ex)
    {
      // -1 marks a suffix that is not a number; calcNextIndex filters it out.
      return -1;
    }
  }

  /**
   * Removes an optional postfix from a name function.
   */
  public static <T extends NodeElement> Function<T, String> removePostfix(Function<T, String> nameFunction, String postfix)
  {
    // The end is removed case-sensitively and only if the name ends with the postfix.
    return nameFunction.andThen(name -> Strings.CS.removeEnd(name, postfix));
  }
  
}
