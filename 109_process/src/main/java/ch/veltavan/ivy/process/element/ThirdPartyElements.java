/*
 * Registers third-party process elements as start events, program interfaces or wait events. Each
 * declare method checks the identifier and bean class formats, stores the element info in a static
 * map keyed by element type and identifier, then hands the same data to the type info registry.
 * read later fetches the stored info by that type and identifier pair.
 */
package ch.veltavan.ivy.process.element;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.process.model.type.registry.TypeInfoRegistry;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyElements implements ThirdpartyElementFactory {

  /**
   * The element class is part of the key, so one identifier can be declared separately as start,
   * activity and event without collisions.
   */
  private static record Key(Class<? extends ThirdPartyElement> type, String impl){}
  /**
   * Static, so declarations made through any instance are shared; declaring the same type and
   * identifier again replaces the earlier info.
   */
  private static final Map<Key, ElementInfo> IMPLS = new HashMap<>();

  @Override
  public void declareStartEventProcessElement(ElementInfo element) {
    verify(element);
    IMPLS.put(new Key(ThirdPartyProgramStart.class, element.processElementIdentifier()), element);
    TypeInfoRegistry.registerThirdpartyStart(element.processElementIdentifier(), element.processKinds(),
          element.iconIdentifier(), element.label(), element.shortLabel(),
          element.description(), element.elementGroup());
  }

  @Override
  public void declareProgramInterfaceProcessElement(ElementInfo element) {
    verify(element);
    IMPLS.put(new Key(ThirdPartyProgramInterface.class, element.processElementIdentifier()), element);
    TypeInfoRegistry.registerThirdpartyActivity(element.processElementIdentifier(), element.processKinds(),
          element.iconIdentifier(), element.label(), element.shortLabel(),
          element.description(), element.elementGroup());
  }

  @Override
  public void declareIntermediateEventProcessElement(ElementInfo element) {
    verify(element);
    IMPLS.put(new Key(ThirdPartyWaitEvent.class, element.processElementIdentifier()), element);
    TypeInfoRegistry.registerThirdpartyEvent(element.processElementIdentifier(), element.processKinds(),
          element.iconIdentifier(), element.label(), element.shortLabel(),
          element.description(), element.elementGroup());
  }

  private void verify(ElementInfo element) {
    CommonFormats.JAVA_IDENTIFIER.check(element.processElementIdentifier());
    CommonFormats.JAVA_CLASSNAME_STRICT.check(element.programInterfaceBeanClass());
  }

  /**
   * Returns null when nothing was declared for that type and identifier.
   */
  public static ElementInfo read(Class<? extends ThirdPartyElement> type, String impl) {
    return IMPLS.get(new Key(type, impl));
  }
}
