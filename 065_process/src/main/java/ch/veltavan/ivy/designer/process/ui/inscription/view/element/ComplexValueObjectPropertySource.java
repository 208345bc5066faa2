/*
 * Decides which value-object types get a reflection-based property source, and wraps them in one;
 * ElementSection calls isSupported first and only then builds this source, whose getters are
 * listed by the inherited ReflectionPropertySource.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.Arrays;
import java.util.List;

/**
 * Value objects whose getters are shown as properties through reflection.
 */
@SuppressWarnings("restriction")
class ComplexValueObjectPropertySource extends ReflectionPropertySource
{
  private static List<Class<?>> SUPPORTED_VALUE_OBJECTS = Arrays.asList(
          MappingCode.class, 
          Headers.class, 
          DbQuery.class, 
          CacheConfig.class, 
          Operation.class, 
          TechnicalTimeout.class, 
          IntermediateEventTimeout.class
  ); 

  /**
   * Only the exact runtime class matches, so a subclass of a listed type returns false; null
   * returns false rather than throwing.
   */
  public static boolean isSupported(Object value)
  {
    if (value == null)
    {
      return false;
    }
    return SUPPORTED_VALUE_OBJECTS.contains(value.getClass());
  }
  
  /**
   * No filters are added, so every public getter except getClass is shown.
   */
  public ComplexValueObjectPropertySource(Object object)
  {
    super(object);
  }
}
