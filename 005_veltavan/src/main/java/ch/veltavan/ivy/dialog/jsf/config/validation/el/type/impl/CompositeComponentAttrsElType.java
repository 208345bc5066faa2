/*
 * Presents the attributes of one composite component as an EL type whose property list comes
 * straight from that component instead of from methods of a Java class. It sits on the
 * repository's object type and always reports the fixed name cc.attrs.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.CompositeComponent;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.List;

/**
 * Type of `cc.attrs` in a composite component.
 */
public class CompositeComponentAttrsElType extends ElType
{
  /**
   * Shared by every instance, so any two attribute types report the same name whichever component
   * they describe.
   */
  private static final JavaClassName NAME = JavaClassName.of("cc.attrs");

  private final CompositeComponent compositeComponent;

  public CompositeComponentAttrsElType(CompositeComponent compositeComponent, TypeRepository types)
  {
    super(types, types.object().javaClass(), types.object().javaClass());
    this.compositeComponent = compositeComponent;
  }

  @Override
  public List<ElProperty> properties()
  {
    // The component supplies the whole list, so nothing from the base type is merged in.
    return compositeComponent.properties();
  }

  @Override
  public JavaClassName name()
  {
    return NAME;
  }

}
