package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.search.By;

/**
 * Filters connectors via the name of their source element
 */
public class SourceNameFilter implements By.Filter<Connector> {
  
  private String name;

  /**
   * source name filter
   * @param nameToMatch - of expected source name
   */
  public SourceNameFilter(String nameToMatch) {
    name = nameToMatch;
  }
  
  @Override
  public boolean matches(Connector element) {
    NodeElement source = element.getSource();
    // The comparison is case-sensitive. A source whose name is null never matches, but a filter
    // built with a null name throws on the first call.
    return name.equals(source.getName());
  }
}
