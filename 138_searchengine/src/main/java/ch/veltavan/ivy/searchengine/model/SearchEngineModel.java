package ch.veltavan.ivy.searchengine.model;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.searchengine.model.filter.ContainerFilter;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.NestedFilter;
import ch.veltavan.ivy.searchengine.model.filter.SimpleFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The fields of an index that agg and filter commands may use.
 */
public final class SearchEngineModel {

  private final List<Field> fields;

  private SearchEngineModel(List<Field> fields) {
    this.fields = List.copyOf(fields);
  }

  public static Builder create() {
    return new Builder();
  }

  /**
   * Exact names win over prefixed fields.
   *
   * @param name name of the field in a command
   * @return the field or empty if the model has no such field
   */
  public Optional<Field> field(String name) {
    if (name == null) {
      return Optional.empty();
    }
    return fields.stream()
      .filter(field -> !field.prefixed() && field.matches(name))
      .findFirst()
      .or(() -> fields.stream()
        .filter(field -> field.prefixed() && field.matches(name))
        .findFirst()
        .map(field -> field.concrete(name)));
  }

  /**
   * Replaces the simple filters, which name their field, by resolved filters that hold the field
   * of this model.
   *
   * @param filter the filter
   * @return the resolved filter
   * @throws CommandParserException if a field does not exist
   */
  public Filter resolve(Filter filter) {
    if (filter instanceof SimpleFilter simple) {
      Field field = field(simple.fieldName())
        .orElseThrow(() -> new CommandParserException("Field '" + simple.fieldName() + "' does not exist."));
      return Filter.resolvedSimple(field, Filter.expression(simple.expression()));
    }
    if (filter instanceof ContainerFilter container) {
      return container.createNew(container.operators().stream().map(this::resolve).toList());
    }
    if (filter instanceof NestedFilter nested) {
      return Filter.nested(nested.path(), resolve(nested.filter()));
    }
    return filter;
  }

  public static final class Builder {

    private final List<Field> fields = new ArrayList<>();

    private Builder() {}

    public Builder field(Field field) {
      fields.add(field);
      return this;
    }

    public SearchEngineModel toEsModel() {
      return new SearchEngineModel(fields);
    }
  }
}
