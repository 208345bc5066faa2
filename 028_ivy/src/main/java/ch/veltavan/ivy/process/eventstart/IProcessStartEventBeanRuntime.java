package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.beans.IEventBeanThreads;
import ch.veltavan.ivy.process.beans.IPoller;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runtime access of an eventbean to the engine.
 */
@SuppressWarnings("deprecation")
public interface IProcessStartEventBeanRuntime
{
  /**
   * @param securityContext name of the security context
   * @param userName name of the user
   */
  ISession createSession(String securityContext, String userName);

  /**
   * Variant without a security context or user name.
   */
  ISession createSession();

  /**
   * Ends a session obtained from either createSession variant.
   */
  void destroySession(ISession session);

  /**
   * Sends the passed request to the engine.
   *
   * @param session the session used to execute the request
   * @param requestPath the path of the request to access the process start
   * @param parameters the parameters of the request
   * @return the response of the engine
   * @deprecated use {@link #processStarter()}
   */
  @Deprecated(since = "11.2", forRemoval = true)
  IProcessStartEventResponse fireProcessStartEventRequest(ISession session, String requestPath,
          Map<String, Object> parameters) throws RequestException;

  /**
   * @return a {@link IProcessStarter} to conveniently start work from this {@link IProcessStart}
   */
  IProcessStarter processStarter();

  Logger getRuntimeLogLogger();

  /**
   * The process model version that this bean's runtime belongs to.
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * @return the process start element that is linked to this eventbean
   */
  IProcessStart getProcessStart();

  /**
   * @deprecated use {@link #poll()} instead
   */
  @Deprecated(since = "11.2", forRemoval = true)
  void setPollTimeInterval(long millis);

  /**
   * @return the poll manager
   */
  IPoller poll();

  /**
   * @return managed threads
   */
  IEventBeanThreads threads();

  /**
   * Run some callable as system user.
   */
  <T> T executeAsSystem(Callable<T> callable) throws Exception;

  /**
   * @param extName the name of the server extension.
   * @return the server extension.
   */
  IServerExtension getServerExtension(String extName);
}
