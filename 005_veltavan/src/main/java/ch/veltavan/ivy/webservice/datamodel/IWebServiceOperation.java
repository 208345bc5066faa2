package ch.veltavan.ivy.webservice.datamodel;

import javax.jws.soap.SOAPBinding;

import java.util.List;

/**
 * One web method of a port, with its name, result type, parameters and SOAP parameter style.
 */
public interface IWebServiceOperation {

  /**
   * @return method name of the webmethod
   */
  String getName();

  /**
   * @return result type of the webmethod
   */
  String getResultType();

  /**
   * @return the parameter list of the webmethod
   */
  List<WsParameterDesc> getParameters();

  /**
   * @return parameter binding of the web-service
   */
  SOAPBinding.ParameterStyle getParameterTypeBinding();
}
