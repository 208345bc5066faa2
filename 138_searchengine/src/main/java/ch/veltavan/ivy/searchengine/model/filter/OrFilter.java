package ch.veltavan.ivy.searchengine.model.filter;

import java.util.List;

/**
 * Matches if any of its operators matches.
 */
public final class OrFilter extends ContainerFilter {

  OrFilter(List<Filter> operators) {
    super(operators);
  }

  @Override
  public ContainerFilter createNew(List<Filter> operators) {
    return new OrFilter(operators);
  }
}
