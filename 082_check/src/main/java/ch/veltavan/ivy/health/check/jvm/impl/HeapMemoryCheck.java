/*
 * Turns JVM heap usage from the Memory MBean into a percentage and feeds each reading to a message
 * builder with a 10-minute window and the EIGHTY limits, which produces the health messages.
 * Readings come from a DoubleSupplier, by default systemMemoryUsage, so the second constructor can
 * take another source. A negative reading marks missing data and yields no messages.
 */
package ch.veltavan.ivy.health.check.jvm.impl;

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
public class HeapMemoryCheck extends AbstractHealthCheck {

  private static final JmxAttributeReader HEAP_MEMORY = new JmxAttributeReader("java.lang:type=Memory",
          "HeapMemoryUsage");

  private final DoubleLimitMessageBuilder messageBuilder = new DoubleLimitMessageBuilder(10, DoubleMaxLimits.EIGHTY,
          "JVM heap memory usage was higher than {0,number,##0}% during the last {1,number,#} minutes",
          "JVM heap memory usage was min: {0,number,##0.0}%, avg: {1,number,##0.0}%, max: {2,number,##0.0}% during the last {3,number,#} minutes",
          CockpitLinkFactory.monitorJavaMemory());
  private final DoubleSupplier memoryUsageSupplier;

  public HeapMemoryCheck() {
    this(HeapMemoryCheck::systemMemoryUsage);
  }

  public HeapMemoryCheck(DoubleSupplier memoryUsageSupplier) {
    super("High JVM Heap Memory Usage",
            "Checks if JVM heap memory usage was higher than 80% during the last 10 minutes");
    this.memoryUsageSupplier = memoryUsageSupplier;
  }

  @Override
  public List<HealthMessage> check() {
    var memoryUsage = memoryUsageSupplier.getAsDouble();
    if (memoryUsage < 0) {
      return List.of();
    }
    return messageBuilder.add(memoryUsage);
  }

  private static double systemMemoryUsage() {
    // used and max come from two separate server queries. A negative value is returned as it is,
    // so check skips the sample.
    var used = HEAP_MEMORY.itemValue("used").asLong();
    if (used < 0) {
      return used;
    }
    var max = HEAP_MEMORY.itemValue("max").asLong();
    if (max < 0) {
      return max;
    }
    // Multiplying by 100.0 makes the division floating point: used 512 and max 2048 give 51200.0 /
    // 2048 = 25.0.
    return (used * 100.0) / max;
  }
}
