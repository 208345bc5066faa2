package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.model.Field;

import java.util.List;

/**
 * Applies its filter to the nested documents at the path, so all conditions of the filter must hold
 * in the same nested document.
 */
public record NestedFilter(String path, Filter filter) implements Filter {

  @Override
  public List<Field> allFields() {
    return filter.allFields();
  }
}
