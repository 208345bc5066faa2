package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.java.config.index.JavaIndex;

import java.util.List;

/**
 * A WSDL port of a configured client. Operations are not read from the WSDL. They are read from
 * the project's indexed Java classes, so getOperations and findOperation need the project's opened
 * JavaIndex. The endpoint getters and setters cover the default endpoint and its fallbacks.
 */
public interface IWebServicePort {

  /**
   * The name of the port. The name may be blank to indicate that the
   * implementation will create a port that matches the interface name.
   *
   * @return the name of the port
   */
  String getName();

  /**
   * The fully qualified java class name of the implementation class filling the
   * WSDL port.
   *
   * @return class name for WSDL port, may be blank if port does not have a class
   *         defined
   */
  String getServiceClass();

  /**
   * @return default port used in the WSDL
   */
  String getDefaultEndpoint();

  /**
   * @param defaultEndpoint used in the WSDL of this port
   */
  void setDefaultEndpoint(String defaultEndpoint);

  /**
   * @return fallback ports (used in case the port on the
   *         {@link #getDefaultEndpoint()} is marked as broken)
   */
  List<String> getFallbackEndpoints();

  /**
   * @param fallbackEndpoints fallback ports
   */
  void setFallbackEndpoints(List<String> fallbackEndpoints);

  /**
   * Creates a list of operations that are annotated with {@link jakarta.jws.WebMethod}.
   *
   * @param index the opened index of the current project where the classes are
   * @return List of webmethods
   */
  List<IWebServiceOperation> getOperations(JavaIndex index);

  /**
   * @param index
   * @param methodName
   * @return the operation with the methodName
   */
  IWebServiceOperation findOperation(JavaIndex index, String methodName);
}
