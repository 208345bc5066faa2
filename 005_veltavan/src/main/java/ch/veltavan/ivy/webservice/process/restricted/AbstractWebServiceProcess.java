package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.Map;

/**
 * Base of the generated classes that implement the web service endpoints of a web service process.
 * Each web method puts its parameters into a map, executes the process start with its signature
 * and reads its results from the result tuple.
 */
public abstract class AbstractWebServiceProcess
{
  private final IWebServiceProcessBeanRuntime runtime;

  protected AbstractWebServiceProcess(IWebServiceProcessBeanRuntime runtime)
  {
    this.runtime = runtime;
  }

  /**
   * Executes the process start of a web method whose process can not end with a user defined
   * error; such an error is reported as technical one.
   */
  protected Tuple executeProcess(String signature, Map<String, Object> params)
          throws WebServiceProcessTechnicalException
  {
    try
    {
      return runtime.fireWebServiceProcessStart(signature, params);
    }
    catch (WebServiceProcessBusinessException ex)
    {
      throw new WebServiceProcessTechnicalException(ex.getMessage(), ex);
    }
  }

  /**
   * Executes the process start of a web method whose process may end with a user defined error.
   */
  protected Tuple executeProcessWithUserException(String signature, Map<String, Object> params)
          throws WebServiceProcessTechnicalException, WebServiceProcessBusinessException
  {
    return runtime.fireWebServiceProcessStart(signature, params);
  }

  /**
   * @return the value of the field of the result tuple, null if there is no result
   */
  protected Object getTupleField(Tuple result, String fieldName) throws WebServiceProcessTechnicalException
  {
    if (result == null)
    {
      return null;
    }
    try
    {
      return result.get(fieldName);
    }
    catch (NoSuchFieldException ex)
    {
      throw new WebServiceProcessTechnicalException("Result of web service process has no field " + fieldName, ex);
    }
  }
}
