/*
 * Computes the share of physical memory in use from the FreeMemorySize and TotalMemorySize
 * attributes of the OperatingSystem MBean and passes each reading to a message builder with a
 * 10-minute window and the NINTY limits. Readings come through a DoubleSupplier, the JMX
 * computation by default. check skips negative readings, which stand for unavailable data, so they
 * never reach the builder.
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
public class SystemMemoryCheck extends AbstractHealthCheck {

  private static final JmxAttributeReader FREE_MEMORY = new JmxAttributeReader(
          "java.lang:type=OperatingSystem", "FreeMemorySize");
  private static final JmxAttributeReader TOTAL_MEMORY = new JmxAttributeReader(
          "java.lang:type=OperatingSystem", "TotalMemorySize");

  private final DoubleLimitMessageBuilder messageBuilder = new DoubleLimitMessageBuilder(10,
          DoubleMaxLimits.NINTY,
          "Memory usage was higher than {0,number,##0}% during the last {1,number,#} minutes",
          "Memory usage was min: {0,number,##0.0}%, avg: {1,number,##0.0}%, max: {2,number,##0.0}% during the last {3,number,#} minutes",
          CockpitLinkFactory.monitorOs());
  private final DoubleSupplier systemMemoryUsageSupplier;

  public SystemMemoryCheck() {
    this(SystemMemoryCheck::systemMemoryUsage);
  }

  public SystemMemoryCheck(DoubleSupplier systemMemoryUsageSupplier) {
    super("High Memory Usage", "Checks if memory usage was higher than 90% during the last 10 minutes");
    this.systemMemoryUsageSupplier = systemMemoryUsageSupplier;
  }

  @Override
  public List<HealthMessage> check() {
    var memoryUsage = systemMemoryUsageSupplier.getAsDouble();
    if (memoryUsage < 0) {
      return List.of();
    }
    return messageBuilder.add(memoryUsage);
  }

  private static double systemMemoryUsage() {
    // Free is read first and total in a separate query. A negative result from either is returned
    // unchanged, so check drops the sample.
    var free = FREE_MEMORY.value().asLong();
    if (free < 0) {
      return free;
    }
    var total = TOTAL_MEMORY.value().asLong();
    if (total < 0) {
      return total;
    }
    // Used memory is total minus free, scaled with 100.0 to keep floating point: total 16000 and
    // free 4000 give 12000 * 100.0 / 16000 = 75.0.
    return ((total - free) * 100.0) / total;
  }

}
