package ch.veltavan.ivy.searchengine.model.filter;

import java.util.List;

/**
 * Matches if all of its operators match.
 */
public final class AndFilter extends ContainerFilter {

  AndFilter(List<Filter> operators) {
    super(operators);
  }

  @Override
  public ContainerFilter createNew(List<Filter> operators) {
    return new AndFilter(operators);
  }
}
