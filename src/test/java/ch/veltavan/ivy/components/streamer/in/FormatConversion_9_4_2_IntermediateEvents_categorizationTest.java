/*
 * Checks how an intermediate event is handled when its class has the info class name
 * ThirdPartyIntermediateEvent. needsConversion, reached by reflection with setAccessible, must
 * accept the event's taskData, and BusinessCalendarConverter.findMeta must find a meta for it.
 * Both tests use thirdPartyEvent, which builds a process class holding a field of such an event
 * class.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormatConversion_9_4_2_IntermediateEvents_categorizationTest
{
  @Test
  void taskDataOfAThirdPartyIntermediateEventIsConverted() throws Exception
  {
    Method needsConversion = FormatConversion_9_4_2_IntermediateEvents_categorization.class
            .getDeclaredMethod("needsConversion", ZField.class, String.class);
    needsConversion.setAccessible(true);

    // Invoking with a null target works because needsConversion is static. The Object result is
    // cast to Boolean for assertTrue.
    assertTrue((Boolean) needsConversion.invoke(null, thirdPartyEvent(), "taskData"));
  }

  @Test
  void taskDataOfAThirdPartyIntermediateEventGetsItsCalendarConverted()
  {
    List<BusinessCalendarConverter.AbstractMeta> metas =
            List.of(new BusinessCalendarConverter.TaskMeta("ThirdPartyIntermediateEvent"));

    // The list holds one TaskMeta for ThirdPartyIntermediateEvent, so a non-null result means
    // findMeta chose it for the field's taskData.
    assertNotNull(BusinessCalendarConverter.findMeta(metas, thirdPartyEvent(), "taskData"));
  }

  private static ZField thirdPartyEvent()
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZFBuildClassCommand process = new ZFBuildClassCommand("Process", BigZClass.class, module, zf);
    process.execute();
    // This constructor takes two name arguments, and both are MyWaitEvent here.
    ZFBuildClassCommand event = new ZFBuildClassCommand("MyWaitEvent", "MyWaitEvent", BigZClass.class, module, zf);
    event.execute();
    ((BigZClass) event.getZClass()).setInfoClassName("ThirdPartyIntermediateEvent");
    // The event class becomes field wait of the process class, and both tests inspect that field.
    ZFBuildFieldCommand field = new ZFBuildFieldCommand(process.getZClass(), event.getZClass(), "wait", zf);
    field.execute();
    return field.getField();
  }
}
