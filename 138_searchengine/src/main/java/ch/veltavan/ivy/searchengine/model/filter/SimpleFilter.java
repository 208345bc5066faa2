package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.model.Field;

import java.util.List;

/**
 * A filter on one field, named but not yet resolved against a model (see
 * {@link ch.veltavan.ivy.searchengine.model.SearchEngineModel#resolve(Filter)}).
 */
public record SimpleFilter(String fieldName, String expression) implements Filter {

  @Override
  public List<Field> allFields() {
    return List.of();
  }
}
