/*
 * Describes a composite component nested in an enclosing one as an EL type built on UIComponent.
 * It adds an attrs property whose type lists that component's attributes. The component comes from
 * a supplier that is read on every properties() call.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.CompositeComponent;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Type for an composite component in an enclosing composite component in EL context.
 */
public class CompositeComponentElType extends ElType
{
  private final ElContextBuilder.CompositeComponentSupplier compositeComponent;

  public CompositeComponentElType(ElContextBuilder.CompositeComponentSupplier compositeComponent, TypeRepository types)
  {
    super(types, types.uiComponent().javaClass(), types.uiComponent().javaClass());
    this.compositeComponent = compositeComponent;
  }

  @Override
  public List<ElProperty> properties()
  {
    // The supplier is asked on each call and its result is not stored, so later calls see whatever
    // component it then returns.
    CompositeComponent cc = compositeComponent.get();
    // Identity check against the sentinel; with no component only the plain UIComponent properties
    // are returned.
    if (cc == CompositeComponent.NO_COMPOSITE_COMPONENT)
    {
      return super.properties();
    }
    // The additions go into a new list, so the list from the base type is left unchanged.
    var properties = new ArrayList<>(super.properties());
    // attrs is marked not deprecated and is documented with a short Markdown text.
    properties.add(new ElProperty(this, "attrs", new CompositeComponentAttrsElType(cc, types()), false,
            new Markdown("Composite Component Attributes")));
    return properties;
  }
}
