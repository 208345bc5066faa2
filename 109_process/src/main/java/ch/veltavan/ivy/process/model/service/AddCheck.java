/*
 * Validates a model class before an element is created. Each check throws IllegalArgumentException
 * on failure and otherwise returns this, so several checks chain in one expression. Only
 * isInterface tests for a null type, so it belongs first in a chain.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.element.ThirdPartyElements;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

public class AddCheck
{
  private final Class<?> type;

  public AddCheck(Class<?> type)
  {
    this.type = type;
  }

  public AddCheck isInterface()
  {
    if (type == null || !type.isInterface())
    {
      throw new IllegalArgumentException("The child class must be a model interface");
    }
    return this;
  }

  public AddCheck noThirdParty()
  {
    // isAssignableFrom also rejects every subtype of ThirdPartyElement, not just that interface
    // itself.
    if (ThirdPartyElement.class.isAssignableFrom(type))
    {
      throw new IllegalArgumentException("The type of the new element can not be a "
              + ThirdPartyElement.class.getSimpleName() + ". Use the method 'thirdPartyElement(Class, String) instead.");
    }
    return this;
  }

  public AddCheck noBoundary()
  {
    if (BoundaryEvent.class.isAssignableFrom(type))
    {
      throw new IllegalArgumentException("The type of the new element can not be a "
              + BoundaryEvent.class.getSimpleName() + ". Use the method 'boundaryEvent(Class, Activity) instead.");
    }
    return this;
  }

  public AddCheck isThirdParty(String id)
  {
    // The cast is unchecked; a null result from the lookup is taken to mean the id is not
    // registered for this type.
    var info = ThirdPartyElements.read((Class<? extends ThirdPartyElement>) type, id);
    if (info == null)
    {
      throw new IllegalArgumentException("Element of '" + type + "' with id '" + id + "' is unknown");
    }
    return this;
  }
}
