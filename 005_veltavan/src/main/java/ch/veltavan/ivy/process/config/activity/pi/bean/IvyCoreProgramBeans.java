/*
 * Maps a program interface name to the fully qualified names of the bean classes bundled with the
 * core platform that implement it. The static method serves lookup by interface, and the constants
 * name single beans for direct comparison.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import java.util.List;

public interface IvyCoreProgramBeans
{
  static List<String> ivyCoreTypes(String programInterfaceType)
  {
    return switch(programInterfaceType)
    {
      case JavaBeanConfigurator.PI.START -> List.of(
        "ch.veltavan.ivy.process.eventstart.beans.TimerBean",
        "ch.veltavan.ivy.process.eventstart.beans.AutoProcessStarterEventBean",
        "ch.veltavan.ivy.process.eventstart.beans.FilePickupStartEventBean",
        "ch.veltavan.ivy.process.eventstart.beans.FileStartEventBean"
      );
      case JavaBeanConfigurator.PI.INTERMEDIATE -> List.of(
        "ch.veltavan.ivy.process.intermediateevent.beans.FileIntermediateEventBean"
      );
      case JavaBeanConfigurator.PI.ACTIVITY -> List.of(
        "ch.veltavan.ivy.process.extension.beans.Wait"
      );
      // Any other interface name, including an unknown one, yields an empty immutable list rather
      // than null, so callers can call contains or stream on the result directly.
      default -> List.of();
    };
  }

  String WAIT = "ch.veltavan.ivy.process.extension.beans.Wait";
  String FILTER_INTERMEDIATE = "ch.veltavan.ivy.process.intermediateevent.beans.FileIntermediateEventBean";
  String TIMER_START = "ch.veltavan.ivy.process.eventstart.beans.TimerBean";
  String AUTO_START = "ch.veltavan.ivy.process.eventstart.beans.AutoProcessStarterEventBean";
  String FILE_PICKUP_START = "ch.veltavan.ivy.process.eventstart.beans.FilePickupStartEventBean";
  String FILE_START = "ch.veltavan.ivy.process.eventstart.beans.FileStartEventBean";
}
