// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

/** Dispatches the requests that the client sends for one proxy to the proxy. */
public interface IDispatcher
{
  /**
   * calls the request method of the given name with the given arguments
   * @return the result of the call
   */
  Object dispatch(String requestName, Object[] arguments) throws Exception;
}
