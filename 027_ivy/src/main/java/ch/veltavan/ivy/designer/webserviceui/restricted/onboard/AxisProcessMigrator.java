/*
 * Rewrites the process elements that call one web service config so they match the CXF client.
 * Every process model is searched in depth for WebServiceCall elements whose config id equals the
 * config key. For each such call, patchAxisToCXF fixes the port name, removes Axis properties,
 * renames request parameter paths and strips "._return" from response code. Each process that has
 * a match is saved, and the number of changed calls is returned.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AxisProcessMigrator {

  private final IWebServiceConfig wsConfig;

  public AxisProcessMigrator(IWebServiceConfig wsConfig) {
    this.wsConfig = wsConfig;
  }

  /**
   * Any failure, checked or not, is rethrown as RuntimeException naming the config.
   */
  public int migrate() {
    try {
      return updateMappings();
    } catch (Exception ex) {
      throw new RuntimeException("Failed to migrate " + wsConfig, ex);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private int updateMappings() throws ResourceDataModelException {
    int count = 0;
    // The double cast through a raw Set adapts the model set's element type to IProcess.
    for (IProcess process : (Set<IProcess>) (Set) IProcessManager.instance().getDataModels().getModels()) {
      List<WebServiceCall> callers = process.getModel().search().type(WebServiceCall.class)
              .and(candidate -> Objects.equals(candidate.getWebServiceConfigId(), wsConfig.getKey()))
              .findDeep();
      // Processes without a matching call are neither changed nor saved.
      if (callers.isEmpty()) {
        continue;
      }
      callers.stream().forEach(this::patchAxisToCXF);
      count += callers.size();
      process.save();
    }
    return count;
  }

  /**
   * The port is patched and stored first because WsMethodInfo finds the operation by its port: the
   * CXF port name is needed to find the input parameter. setParameters is applied to the patched
   * op, so the new port is kept.
   */
  private void patchAxisToCXF(WebServiceCall call) {
    var op = call.getOperation();
    op = patchPortName(op);
    call.setOperation(op);
    call.setProperties(patchProps(call.getProperties()));
    
    var inParam = new WsMethodInfo(wsConfig).inParam(op);
    var request = patchRequest(op.getParameters(), inParam);
    call.setOperation(op.setParameters(request));

    var response = patchResponse(call.getOutput());
    call.setOutput(response);
  }

  /**
   * Drops the underscores of the Axis2 port and compares it with the CXF ports, ignoring case. For
   * example, "My_Port" becomes "MyPort" and matches a port "myport", whose name then replaces it.
   * With no match the port is left as it was.
   */
  private Operation patchPortName(Operation op) {
    var axis2 = op.getPort().replace("_", "");
    Optional<WsPort> cxfPort = wsConfig.getConfig().getService().getPorts().stream()
            .filter(port -> port.getName().equalsIgnoreCase(axis2))
            .findAny();
    if (cxfPort.isPresent()) {
      op = op.setPort(cxfPort.get().getName());
    }
    return op;
  }
  
  /**
   * Keeps only the properties whose left side does not start with "AXIS." or "AXIS2."
   * (case-sensitive).
   */
  private static Mappings patchProps(Mappings properties) {
    var patched = properties.asList().stream()
            .filter(prop -> !hasAxisPrefix(prop.getLeftSide()))
            .collect(Collectors.toList());
    return new Mappings(patched);
  }

  private static boolean hasAxisPrefix(String propertyName) {
    if ((!propertyName.startsWith("AXIS."))
    && (!propertyName.startsWith("AXIS2."))) {
      return false;
    }
    return true;
  }

  /**
   * Only the left side (the parameter path) of each request mapping is rewritten; the right-side
   * expressions are kept.
   */
  private Mappings patchRequest(Mappings in, Variable inParam) {
    var updated = in.asList().stream()
            .map(mapping -> new Mapping(patchParam(mapping.getLeftSide(), inParam), mapping.getRightSide()))
            .collect(Collectors.toList());
    return new Mappings(updated);
  }

  private MappingCode patchResponse(MappingCode out) {
    var code = patchResult(out.getCode());
    var updated = out.getMappings().asList().stream()
            .map(mapping -> new Mapping(mapping.getLeftSide(), patchResult(mapping.getRightSide())))
            .collect(Collectors.toList());
    return new MappingCode(new Mappings(updated), code);

  }

  /**
   * Replaces each occurrence, e.g. "wsResponse._return.name" becomes "wsResponse.name".
   * StringUtils.replace returns null for null input.
   */
  private static String patchResult(String code) {
    return StringUtils.replace(code, "wsResponse._return", "wsResponse");
  }

  /**
   * A null cxfParam, meaning no operation or no parameters were found, leaves the reference
   * unchanged.
   */
  private static String patchParam(String wsParamRef, Variable cxfParam) {
    if (cxfParam == null) {
      return wsParamRef;
    }
    String patched = wsParamRef;
    if (cxfParam.getName().equalsIgnoreCase("parameters")) {
      // Replaces each "arg0" in the string, e.g. "arg0.city" becomes "parameters.city".
      patched = wsParamRef.replace("arg0", cxfParam.getName());
    } else {
      // A leading "arg0." is removed. A reference without it, such as "arg0" alone, is kept as is.
      patched = StringUtils.removeStart(wsParamRef, "arg0.");
      patched = patchTypedChain(cxfParam, patched);
    }
    return patched;
  }

  /**
   * Splits the path on dots. If the first segment equals the parameter name ignoring case, it
   * takes the parameter's exact spelling. Each later segment is looked up as a field of the
   * current type. If there is no exact field, the segment matches a field whose name equals it
   * with underscores dropped, ignoring case, and takes that field's name. For example,
   * "Request.customer_name" on parameter "request" with field "customerName" becomes
   * "request.customerName". The walk stops at the first segment it cannot resolve, and the rest is
   * kept.
   */
  private static String patchTypedChain(Variable cxfParam, String paramRef) {
    String[] parts = paramRef.split("\\.");
    // Only a path of dots alone, such as "...", splits to an empty array; an empty string gives
    // one empty part.
    if (parts.length == 0) {
      return paramRef;
    }
    String first = parts[0];
    if (cxfParam.getName().equalsIgnoreCase(first)) {
      parts[0] = cxfParam.getName();
    }
    if (parts.length > 1) {
      IIvyClass<?> parent = cxfParam.getType();
      for (int i = 1; i < parts.length; i++) {
        String part = parts[i];
        IIvyField match = parent.getField(part);
        if (match != null) {
          parent = match.getType();
        } else {
          var newField = parent.getFields().stream()
                  .filter(f -> part.replace("_", "").equalsIgnoreCase(f.getName()))
                  .findAny();
          if (newField.isEmpty()) {
            break;
          }
          IIvyField updated = newField.get();
          parts[i] = updated.getName();
          parent = updated.getType();
        }
      }
    }
    paramRef = Arrays.stream(parts).collect(Collectors.joining("."));
    return paramRef;
  }
}
