/*
 * Predicates over process elements that mostly match on the element's type string. Also provides
 * an always-true filter and an or-combinator, which uiElement uses to join the dialog, web page
 * and user task filters.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.filter;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.Arrays;
import java.util.function.Predicate;

public interface IProcessElementFilter extends Predicate<IProcessElement>
{
  IProcessElementFilter MATCH_ALWAYS = element -> true;

  public static IProcessElementFilter or(IProcessElementFilter...filters)
  {
    // Matches when any given filter matches. With no filters it never matches, because anyMatch on
    // an empty stream is false.
    return (element) -> Arrays.stream(filters)
        .anyMatch(filter -> filter.test(element));
  }

  public static IProcessElementFilter webPage()
  {
    return (element) -> "WebPage".equals(element.getType());
  }

  public static IProcessElementFilter htmlDialog()
  {
    return (element) -> "DialogCall".equals(element.getType());
  }

  public static IProcessElementFilter uiElement()
  {
    return or(htmlDialog(), webPage(), userTask());
  }
  
  public static IProcessElementFilter userTask()
  {
    return (element) -> "UserTask".equals(element.getType());
  }
}
