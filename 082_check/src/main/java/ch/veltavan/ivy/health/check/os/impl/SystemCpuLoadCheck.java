/*
 * Samples the system CPU load from the OperatingSystem MBean as a percentage and passes each
 * sample to a message builder with a 10-minute window and the NINTY limits. The samples come from
 * a DoubleSupplier: the JMX reading by default, or any supplier given to the second constructor.
 */
package ch.veltavan.ivy.health.check.os.impl;

import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.jmx.impl.JmxAttributeReader;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.health.check.spi.history.DoubleLimitMessageBuilder;
import ch.veltavan.ivy.health.check.spi.history.DoubleMaxLimits;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.function.DoubleSupplier;

@Singleton
public class SystemCpuLoadCheck extends AbstractHealthCheck {

  private static final JmxAttributeReader CPU_LOAD = new JmxAttributeReader(
          "java.lang:type=OperatingSystem", "SystemCpuLoad");

  private final DoubleLimitMessageBuilder messageBuilder = new DoubleLimitMessageBuilder(10,
          DoubleMaxLimits.NINTY,
          "CPU load was higher than {0,number,##0}% during the last {1,number,#} minutes",
          "CPU load was min: {0,number,##0.0}%, avg: {1,number,##0.0}%, max: {2,number,##0.0}% during the last {3,number,#} minutes",
          CockpitLinkFactory.monitorJavaJVM());
  private final DoubleSupplier systemCpuLoadSupplier;

  public SystemCpuLoadCheck() {
    this(SystemCpuLoadCheck::systemCpuLoad);
  }

  public SystemCpuLoadCheck(DoubleSupplier systemCpuLoadSupplier) {
    super("High CPU Load", "Checks if CPU load was higher than 90% during the last 10 minutes");
    this.systemCpuLoadSupplier=systemCpuLoadSupplier;
  }

  @Override
  public List<HealthMessage> check() {
    var cpuLoad = systemCpuLoadSupplier.getAsDouble();
    // asPercentage keeps negative readings negative, so an unavailable load ends here with no
    // messages and never enters the builder.
    if (cpuLoad < 0) {
      return List.of();
    }
    return messageBuilder.add(cpuLoad);
  }

  private static double systemCpuLoad() {
    // asPercentage scales the reading, so 0.42 becomes 42.0. The attribute value must be a Double,
    // or the cast in asDouble fails.
    return CPU_LOAD.value().asPercentage();
  }
}
