// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.util.concurrent.Callable;

/**
 * Context in which every attribute access and operation call of the registered MBeans runs
 * (see {@link MBeans#addExecutionContext(IExecutionContext)}).
 */
public interface IExecutionContext
{
  <T> T executeInContext(Callable<T> callable) throws Exception;
}
