/*
 * Reads one attribute of one MBean from the platform MBean server and wraps the result in Value.
 * The object name is parsed once in the constructor. Every value or itemValue call queries the
 * server again, so nothing is cached and two calls may see different readings.
 */
package ch.veltavan.ivy.health.check.jmx.impl;

import java.lang.management.ManagementFactory;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeDataSupport;

public class JmxAttributeReader {

  private final ObjectName mBeanObjectName;
  private final String attributeName;

  public JmxAttributeReader(String mBeanName, String attributeName) {
    try {
      mBeanObjectName = new ObjectName(mBeanName);
    } catch (MalformedObjectNameException ex) {
      // A malformed name becomes an unchecked exception; when the reader is a static field, this
      // happens during class initialization.
      throw new RuntimeException("Cannot parse MBean object name " + mBeanName, ex);
    }
    this.attributeName = attributeName;
  }

  public Value value() {
    return new Value(rawValue());
  }

  public Value itemValue(String itemName) {
    Object value = rawValue();
    // A null attribute value also fails this test and ends in the IllegalStateException below.
    if (value instanceof CompositeDataSupport comp) {
      return new Value(comp.get(itemName));
    }
    throw new IllegalStateException(
            "Value of attribute " + attributeName + " of MBean " + mBeanObjectName + " is not a composite data");
  }

  private Object rawValue() {
    try {
      return ManagementFactory.getPlatformMBeanServer().getAttribute(mBeanObjectName, attributeName);
    } catch (InstanceNotFoundException | AttributeNotFoundException | ReflectionException | MBeanException ex) {
      throw new RuntimeException("Cannot read value from attribute '" + attributeName + "' from MBean '"
              + mBeanObjectName + "'", ex);
    }
  }
}
