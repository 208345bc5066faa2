package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

/**
 * Properties visible inside a composite component; outside one, the shared empty instance with no
 * properties is used.
 */
public record CompositeComponent(List<ElType.ElProperty> properties) {

  /**
   * An empty set of properties.
   */
  public static final CompositeComponent NO_COMPOSITE_COMPONENT = new CompositeComponent(List.of());

  /**
   * A supplier that always returns the shared empty {@link CompositeComponent}
   */
  public static final ElContextBuilder.CompositeComponentSupplier NO_COMPOSITE_COMPONENT_SUPPLIER = () -> NO_COMPOSITE_COMPONENT;

}
