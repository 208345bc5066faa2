package soap;

/**
 * 
 */
@SuppressWarnings("all")
@javax.annotation.processing.Generated(
  comments="This class implements the WS endpoints of the process 'HelloService'. The class can be customized by moving it to the src-folder. See Designer Guide for more information.", 
  value = { "ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessSourceGenerator" })
@javax.jws.WebService
public class HelloService extends ch.veltavan.ivy.webservice.process.restricted.AbstractWebServiceProcess
{

  public HelloService(ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanRuntime webServiceProcessBeanRuntime)
  {
    super(webServiceProcessBeanRuntime);
  }

  /**
   * @param name 
   * @return 
   * @throws ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessTechnicalException
   */
  @javax.jws.WebMethod
  @javax.jws.WebResult(name="greeting")
  public java.lang.String hello(@javax.jws.WebParam(name="name") java.lang.String name)
    throws ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessTechnicalException
  {
    java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
    ch.veltavan.ivy.scripting.objects.Tuple processResult;

    params.put("name", name);

    processResult = executeProcess("hello(String)", params);

    return (java.lang.String)getTupleField(processResult, "greeting");
  }

}