package ch.veltavan.ivy.workflow.internal.custom.field.values;

import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;

import java.util.List;

public final class EmptyCustomFieldValues<T> implements ICustomFieldValues<T> {
  /**
   * Holds no state, so this one instance serves every element type; callers cast it to the type
   * they need.
   */
  public static final ICustomFieldValues<?> INSTANCE = new EmptyCustomFieldValues<>();

  private EmptyCustomFieldValues() {}

  @Override
  public Iterable<T> all() {
    return List.of();
  }

  @Override
  public Iterable<T> matching(String searchPattern) {
    return List.of();
  }

  @Override
  public String label(T value) {
    return value.toString();
  }

  @Override
  public List<ValueLabel<T>> labels() {
    return List.of();
  }
}
