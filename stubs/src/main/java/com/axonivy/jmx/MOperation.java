// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.MBeanOperationInfo;

/**
 * Exposes a method as operation of the MBean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MOperation
{
  /** name of the operation, default: the method name */
  String name() default "";

  String description() default "";

  Impact impact() default Impact.UNKNOWN;

  enum Impact
  {
    INFO(MBeanOperationInfo.INFO),
    ACTION(MBeanOperationInfo.ACTION),
    ACTION_INFO(MBeanOperationInfo.ACTION_INFO),
    UNKNOWN(MBeanOperationInfo.UNKNOWN);

    private final int jmxImpact;

    Impact(int jmxImpact)
    {
      this.jmxImpact = jmxImpact;
    }

    public int toJmx()
    {
      return jmxImpact;
    }
  }
}
