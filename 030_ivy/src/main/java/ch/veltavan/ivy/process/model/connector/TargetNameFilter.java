package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.search.By;

/**
 * Filters connectors via the name of their target element
 */
public class TargetNameFilter implements By.Filter<Connector> {
  
  private String name;

  /**
   * target name filter
   * @param nameToMatch - of expected target name
   */
  public TargetNameFilter(String nameToMatch) {
    name = nameToMatch;
  }
  
  @Override
  public boolean matches(Connector element) {
    BaseElement target = element.getTarget();
    // The comparison is case-sensitive. A target whose name is null never matches, but a filter
    // built with a null name throws on the first call.
    return name.equals(target.getName());
  }
}
