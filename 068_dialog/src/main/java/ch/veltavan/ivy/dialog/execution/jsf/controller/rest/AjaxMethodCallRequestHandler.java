/*
 * Runs a dialog method process for REST paths of the form method/<name>. The part after the prefix
 * selects a method signature of the dialog runtime. JsonMapper loads the request's JSON parameters
 * into that signature's parameter tuple, and the process's result map is written back as JSON. An
 * unknown name throws IvyRuntimeException before anything is written.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.Strings;

@Singleton
public class AjaxMethodCallRequestHandler {

  private final JsonMapper jsonMapper;
  private static final String METHOD_URL_IDENTIFIER = "method/";

  @Inject
  AjaxMethodCallRequestHandler(JsonMapper jsonMapper) {
    this.jsonMapper = jsonMapper;
  }

  public void handleRequest(HttpServletRequest request, HttpServletResponse response,
          DialogRuntime dialogInstance, String restPath) throws IOException {
    String methodName = Strings.CS.removeStart(restPath, METHOD_URL_IDENTIFIER);
    String params = extractJson(request);
    MethodSignature methodSignature = getMethodSignature(dialogInstance, methodName);
    Tuple paramTuple = dialogInstance.getParamTuple(methodSignature);
    jsonMapper.loadJsonIntoTuple(params, paramTuple);
    Map<String, Object> result = dialogInstance.callMethodProcess(methodSignature, paramTuple);

    // If the method process has already committed the response, the result map is dropped instead
    // of being written after it.
    if (!response.isCommitted()) {
      jsonMapper.writeValueToResponse(response, result);
    }
  }

  private String extractJson(HttpServletRequest request) {
    Enumeration<?> names = request.getParameterNames();
    // The JSON text is taken from the name of the first request parameter. With no parameters the
    // method returns null, which loadJsonIntoTuple treats as no parameters, so every tuple member
    // keeps its value.
    if (names.hasMoreElements()) {
      return (String) names.nextElement();
    }
    return null;
  }

  private MethodSignature getMethodSignature(DialogRuntime dialogInstance, String methodName) {
    List<MethodSignature> methodSignatures = dialogInstance.getMethodSignatures();
    for (MethodSignature methodSignature : methodSignatures) {
      // The comparison is exact and case-sensitive, and the first matching signature wins.
      if (Objects.equals(methodSignature.getMethodName(), methodName)) {
        return methodSignature;
      }
    }
    throw new IvyRuntimeException("Method " + methodName + " not found");
  }

  public boolean canHandle(String restPath) {
    return Strings.CS.startsWith(restPath, METHOD_URL_IDENTIFIER);
  }
}
