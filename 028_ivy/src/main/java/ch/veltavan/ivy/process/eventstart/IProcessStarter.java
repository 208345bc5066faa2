package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Conveniently starts a process start.
 * 
 * @see IProcessStartEventBeanRuntime#processStarter()
 */
public interface IProcessStarter
{
  /**
   * Configures to execute the process start as specified via the provided session
   * @param session the session to execute the process start as
   * @return me for chaining
   */
  IProcessStarter asSession(ISession session);
  
  /**
   * Configures the user to run the process start as.
   * @param userName the username of the user to run it as
   * @return me for chaining
   */
  IProcessStarter asUser(String userName);
  
  /**
   * Sets the reason why the process was started
   * @return me for chaining
   */
  IProcessStarter withReason(String reason);
  
  /**
   * Adds all parameters to the outgoing request.
   * @param parameters to add to the outgoing request
   * @return me for chaining
   */
  IProcessStarter withParameters(Map<String,Object> parameters);
  
  /**
   * Adds the specified parameter to the outgoing request.
   * @param name name of the parameter to add to the outgoing request.
   * @param value value of the parameter to add to the outgoing request.
   * @return me for chaining
   */
  IProcessStarter withParameter(String name, Object value);
  
  /**
   * starts the request at the process start
   * @return the response of the request
   */
  IProcessStartEventResponse start() throws RequestException;

  /**
   * Asynchronous version of {@link #start()}.
   * 
   * @return the future for the response.
   * @see #start() 
   */
  Future<IProcessStartEventResponse> startAsync();
}
