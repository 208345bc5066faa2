package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.log.Logger;

import java.util.Map;

/**
 * Runs the calls of a web service process bean: each call starts the process at the start
 * element with the given signature.
 */
public interface IWebServiceProcessBeanRuntime
{
  /**
   * Starts the process at the start element with the signature and waits for its end.
   *
   * @param signature the signature of the web service process start element
   * @param params the input parameters by name
   * @return the result of the process
   * @throws WebServiceProcessBusinessException if the process ended with a user defined error
   * @throws WebServiceProcessTechnicalException if the call failed otherwise
   */
  Tuple fireWebServiceProcessStart(String signature, Map<String, Object> params)
          throws WebServiceProcessBusinessException, WebServiceProcessTechnicalException;

  /**
   * @return the logger of the runtime log of web service processes
   */
  Logger getRuntimeLogLogger();

  /**
   * @return the number of calls so far
   */
  long getCallCount();
}
