/*
 * Builds a name for a node that does not clash with the names of same-typed elements anywhere in
 * its root process. getNextName gathers those siblings, asks calcNextIndex for a numeric suffix
 * and appends it to the default name.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class UniqueNameService
{
  private final NodeElement element;

  public UniqueNameService(NodeElement element) {
    this.element = element;
  }

  public String getNextName(String defaultName) {
    List<NodeElement> sameLevelElements = getSiblings(element);
    String postfix = calcNextIndex(BaseElement::getName, sameLevelElements, defaultName);
    return new StringBuilder(String.valueOf(defaultName))
            .append(postfix)
            .toString();
  }
  
  @SuppressWarnings("unchecked") // cast does not depend on generic 'T'!
  public static <T extends BaseElement> List<T> getSiblings(T element) {
    // Elements are matched by interface type across the whole root process, embedded levels
    // included, and the element itself is left out by equals.
    var type = (Class<T>) ProcessElementFactory.getInterfaceTypeFor(element);
    return element.getRootProcess().search()
            .type(type)
            .and(tc -> !tc.equals(element))
            .findDeep();
  }
  
  /**
   * Example: default "Task" with siblings "Task", "Task2" and "Taskx" gives postfixes 1, 2 and -1;
   * -1 is dropped, the max is 2, so "3" is returned. If no name starts with the default, "" is
   * returned.
   */
  public static <T extends BaseElement> String calcNextIndex(Function<T, String> nameReader, List<T> siblings, String name) {
    var maxPostfix = siblings.stream()
            .map(nameReader::apply)
            .filter(e -> e.startsWith(name))
            .map(e -> e.substring(name.length()))
            .mapToInt(UniqueNameService::postfixToInt)
            .filter(p -> p != -1)
            .max();
    if (maxPostfix.isEmpty()) {
      return "";
    }
    return String.valueOf(maxPostfix.getAsInt() + 1);
  }

  /**
   * An empty postfix is the bare default name and counts as 1; non-numeric text gives -1, which
   * the caller drops.
   */
  private static int postfixToInt(String postfix) {
    if (StringUtils.isEmpty(postfix)) {
      return 1;
    }
    try {
      return Integer.parseInt(postfix);
    } catch (NumberFormatException x) {
      return -1;
    }
  }

}
