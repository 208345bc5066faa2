/*
 * Builds the list of operations that one port of a web service offers by reading class metadata
 * from a Java index. getOperations finds the service class and picks the endpoint method for the
 * port. That method's return type is the endpoint class, whose @SOAPBinding style is read and
 * whose @WebMethod methods each become a WebServiceOperation with parameter descriptions. The
 * index and service class name are fixed at construction and shared by every call. A missing index
 * or service class gives an empty list, while a port with no matching endpoint method throws.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaParameter;
import ch.veltavan.ivy.java.config.index.JavaParameterizedType;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.webservice.datamodel.internal.WebServiceOperation;
import ch.veltavan.log.Logger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Holder;
import javax.xml.ws.WebEndpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects operations for web services
 */
public class WebServiceOperationsCollector {

  /**
   * Annotation class names used to look up annotations in the index by name.
   */
  private static final JavaClassName WEB_METHOD = JavaClassName.ofClass(WebMethod.class);
  private static final JavaClassName WEB_PARAM = JavaClassName.ofClass(WebParam.class);
  private static final JavaClassName WEB_ENDPOINT = JavaClassName.ofClass(WebEndpoint.class);
  private static final JavaClassName SOAP_BINDING = JavaClassName.ofClass(SOAPBinding.class);
  private static Logger LOGGER = Logger.getLogger(WebServiceOperationsCollector.class);

  /**
   * May be null, in which case getOperations returns an empty list without any lookup.
   */
  private final JavaIndex index;
  private final String serviceClass;

  public WebServiceOperationsCollector(JavaIndex index, String serviceClass) {
    this.index = index;
    this.serviceClass = serviceClass;
  }

  /**
   * Builds the index from the class loader through JavaIndex.of and delegates to the index
   * constructor.
   */
  public WebServiceOperationsCollector(ClassLoader classLoader, String serviceClass) {
    this(JavaIndex.of(classLoader), serviceClass);
  }

  /**
   * portName must not be null, because endpointMethod calls equals on it.
   */
  public List<IWebServiceOperation> getOperations(String portName) {
    Optional<JavaClassInfo> serviceClazz = serviceClass();
    if (serviceClazz.isEmpty()) {
      return java.util.List.of();
    }
    JavaMethod endpointMethod = endpointMethod(portName, serviceClazz.get());
    // The endpoint class is what the endpoint method returns, so its annotations decide the
    // parameter style and the operations.
    JavaClassInfo endpointClazz = endpointMethod.returnType();
    SOAPBinding.ParameterStyle parameterStyle = parameterStyle(endpointClazz);
    List<JavaMethod> webMethods = getMethodsAnnotatedWith(endpointClazz, WEB_METHOD);
    return webMethods.stream().map(webMethod -> toOperation(parameterStyle, webMethod)).collect(Collectors.toList());
  }

  /**
   * Returns empty both when no index was given and when the name is not in the index, but only the
   * second case logs a warning.
   */
  private Optional<JavaClassInfo> serviceClass() {
    if (index == null) {
      return Optional.empty();
    }
    Optional<JavaClassInfo> found = index.findClass(JavaClassName.of(serviceClass));
    if (found.isEmpty()) {
      LOGGER.warn("Could not load service class " + serviceClass);
    }
    return found;
  }

  private JavaMethod endpointMethod(String portName, JavaClassInfo serviceClazz) {
    List<JavaMethod> methods = getMethodsAnnotatedWith(serviceClazz, WEB_ENDPOINT);
    for (JavaMethod method : methods) {
      String name = webEndpointName(method);
      if (portName.equals(name)) {
        return method;
      }
    }
    // fall back to the getter naming convention get<PortName>
    for (JavaMethod method : methods) {
      if (("get" + portName).equals(method.name())) {
        return method;
      }
    }
    List<String> methodsAvailable = methods.stream()
            .map(JavaMethod::name)
            .collect(Collectors.toList());
    // The message lists the names of the candidate endpoint methods.
    throw new RuntimeException(
      "Could not find endpoint method for port " + portName
      + " in service class " + serviceClass
      + " with methods " + methodsAvailable);
  }

  private static String webEndpointName(JavaMethod method) {
    return method.annotations().annotation(WEB_ENDPOINT)
            .map(a -> (String) a.parameterValue("name"))
            .orElse("");
  }

  private static SOAPBinding.ParameterStyle parameterStyle(JavaClassInfo clazz) {
    Optional<JavaAnnotation> annotation = clazz.annotations().annotation(SOAP_BINDING);
    if (annotation.isPresent()) {
      SOAPBinding.ParameterStyle style = annotation.get().parameterEnumValue("parameterStyle", SOAPBinding.ParameterStyle.class);
      if (style != null) {
        return style;
      }
    }
    return SOAPBinding.ParameterStyle.WRAPPED;
  }

  /**
   * Parameters are converted in declaration order, and all of them share the parameter style of
   * the endpoint class.
   */
  private static WebServiceOperation toOperation(SOAPBinding.ParameterStyle parameterStyle, JavaMethod method) {
    Optional<JavaAnnotation> annotation = method.annotations().annotation(WEB_METHOD);
    String name = webMethodName(method, annotation);
    String resultType = method.returnType().name();
    List<WsParameterDesc> params = new ArrayList<>();
    for (JavaParameter param : method.parameters()) {
      params.add(toWsParameterDesc(parameterStyle, param));
    }
    return new WebServiceOperation(name, resultType, parameterStyle, params);
  }

  private static WsParameterDesc toWsParameterDesc(SOAPBinding.ParameterStyle parameterStyle, JavaParameter param) {
    // Every web method parameter must carry @WebParam; otherwise orElseThrow throws
    // NoSuchElementException, which ends the whole getOperations call.
    var annotation = param.annotations().annotation(WEB_PARAM).orElseThrow();
    String name = (String) annotation.parameterValue("name");
    // With BARE style the @WebParam partName replaces its name.
    if (parameterStyle == SOAPBinding.ParameterStyle.BARE) {
      name = (String) annotation.parameterValue("partName");
    }
    String type = param.type().name();
    // A Holder<T> parameter is reported as T: Holder<String> becomes java.lang.String. If the
    // generic type is not parameterized, the Holder class name stays.
    if (Holder.class.getName().equals(param.type().name())) {
      JavaType type1 = param.genericType();
      if (type1 instanceof JavaParameterizedType) {
        JavaParameterizedType parameterized = (JavaParameterizedType) type1;
        type = parameterized.typeArguments().get(0).name();
      }
    }
    // A missing mode is passed on as null, which WsParameterDesc maps to IN.
    Object mode = annotation.parameterValue("mode");
    return new WsParameterDesc(name, type, (mode == null) ? null : mode.toString());
  }

  private static String webMethodName(JavaMethod method, Optional<JavaAnnotation> webMethodAnnotation) {
    // A non-blank operationName wins. Otherwise, for example with operationName " ", the Java
    // method name is used.
    String operationName = webMethodAnnotation.map(a -> (String) a.parameterValue("operationName")).orElse(null);
    if (StringUtils.isNotBlank(operationName)) {
      return operationName;
    }
    return method.name();
  }

  /**
   * Walks from the given class up through parentType until it reaches null or java.lang.Object, so
   * methods of subclasses come first. A method annotated at several levels is collected once per
   * level.
   */
  private static List<JavaMethod> getMethodsAnnotatedWith(JavaClassInfo type, JavaClassName annotation) {
    ArrayList<JavaMethod> methods = new ArrayList<>();
    JavaClassInfo clazz = type;
    while (clazz != null && !Object.class.getName().equals(clazz.name())) {
      for (JavaMethod method : clazz.declaredMethods()) {
        if (method.annotations().annotation(annotation).isPresent()) {
          methods.add(method);
        }
      }
      clazz = clazz.parentType();
    }
    return methods;
  }
}
