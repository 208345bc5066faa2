/*
 * Rewrites the input-parameter mappings of WebServiceCall elements that use a CXF client, so that
 * the first path segment of each mapping's left side carries the exact name of the operation's
 * first Java parameter. convert loads the CXF clients and reads every process once into a shared
 * map. For each client it finds the calls whose config.clientId equals the client id, resolves the
 * parameter through WsMethodInfo and patches the JSON config in place. A process is written back
 * after each client that changed it, so edits from earlier clients remain in the shared tree.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.project.conversion.v94002;

import static java.util.function.Function.identity;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.io.JsonProcDeserializer.ReadResult;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;

public class CxfMappingMigrator implements ProjectConversion {

  /**
   * patch CXF WebserviceCall mappings to match the name of the operation's input parameter
   */
  @Override
  public String name() {
    return "Convert CXF Webservice mappings";
  }

  @Override
  public int version() {
    return 94002;
  }

  @Override
  public void convert(ProjectConversionContext context) {
    var configs = CxfClientsLoader.wsConfigsOf(EclipseProjectMapper.from(context.project()));
    if (configs.isEmpty()) {
      context.log().info("No CXF clients found. Nothing to convert.");
      return;
    }
    // All processes are parsed once up front, and every client pass mutates the same ReadResult
    // objects.
    var processes = ProcessIO.processesOf(context).stream()
            .collect(toMap(identity(), ProcessIO::read));
    boolean changed = false;
    for (var wsConfig : configs) {
      // A failure for one client is logged as a warning and the loop moves on to the next client,
      // leaving changed as it was.
      try {
        changed |= updateMappings(wsConfig, processes, context);
      } catch (Exception ex) {
        context.log().warn("Failed to convert mappings of CXF calls using " + wsConfig + ".");
      }
    }
    if (!changed) {
      context.log().info("No mappings found that needs to be converted.");
    }
  }

  private boolean updateMappings(WsClient wsConfig, Map<IFile, ReadResult> processes,
          ProjectConversionContext context) throws Exception {
    // The service class named in the YAML is loaded through the project's Java class loader, once
    // per client.
    var service = new WsMethodInfo(wsConfig.service, EclipseProjectMapper.from(context.project()));
    boolean processesChanged = false;
    for (var entry : processes.entrySet()) {
      var process = entry.getValue().process;
      var callers = new JsonProcessSearch(process)
              .type("WebServiceCall")
              .filter(node -> usesWebservice(node, wsConfig.id))
              .findElements();
      if (callers.isEmpty()) {
        continue;
      }
      boolean changed = false;
      for (var call : callers) {
        changed |= updateMappings(op -> resolve(service, op), call);
      }
      if (changed) {
        context.log().info("Convert CXF client '" + wsConfig.id + "' mappings in " + entry.getKey() + ".");
        ProcessIO.write(entry);
      }
      processesChanged |= changed;
    }
    return processesChanged;
  }

  /**
   * Overridable lookup, passed into the static updateMappings as a function from operation to
   * parameter.
   */
  protected VariableDesc resolve(WsMethodInfo info, Operation op) {
    return info.inParam(op);
  }

  private boolean usesWebservice(JsonNode call, String id) {
    return Optional.ofNullable(call.get("config"))
            .map(n -> n.get("clientId")).filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .filter(clientId -> Objects.equals(clientId, id))
            .isPresent();
  }

  /**
   * Returns true only when at least one left side changed. In that case the whole inputParams
   * object is replaced by a new one in patched order, and the right sides are kept as they were.
   */
  static boolean updateMappings(Function<Operation, VariableDesc> info, JsonNode call) {
    Optional<JsonNode> config = Optional.ofNullable(call.get("config"));
    var op = readOperation(config);
    if (op == null) {
      return false; // not complete
    }
    // resolve var to apply in the right parameter location
    var inVar = info.apply(op);
    // modify the mapping paths to fit the resolved variable name
    var patched = op.getParameters().stream()
            .map(mapping -> new Mapping(patchRequest(mapping.getLeftSide(), inVar), mapping.getRightSide()))
            .collect(toList());
    var changed = !Objects.equals(patched, op.getParameters().asList());
    if (!changed) {
      return false;
    }
    // update mappings config
    var newMap = JsonNodeFactory.instance.objectNode();
    // With ObjectNode.put, if two patched left sides end up equal, the later mapping's right side
    // wins.
    patched.stream().forEachOrdered(mapping -> newMap.put(mapping.getLeftSide(), mapping.getRightSide()));
    ((ObjectNode) config.get()).set("inputParams", newMap);
    return changed;
  }

  private static Operation readOperation(Optional<JsonNode> config) {
    var port = config.map(c -> c.get("port")).filter(JsonNode::isTextual).map(JsonNode::asText);
    var operation = config.map(c -> c.get("operation")).filter(JsonNode::isTextual).map(JsonNode::asText);
    var inMappings = config.map(c -> c.get("inputParams")).map(CxfMappingMigrator::asMappings)
            .orElse(Mappings.EMPTY);
    // Calls that lack a port, an operation or any input mapping are skipped before the resolver is
    // asked.
    if (inMappings.isEmpty() || port.isEmpty() || operation.isEmpty()) {
      return null; // not complete
    }
    return new Operation(operation.get(), port.get(), inMappings);
  }

  @SuppressWarnings("deprecation")
  private static Mappings asMappings(JsonNode inParams) {
    List<Mapping> mappings = new ArrayList<>();
    // Each inputParams field becomes a mapping: the key is the left side (the target path), and
    // the value, read as text, is the right side.
    inParams.fields().forEachRemaining(entry -> mappings.add(new Mapping(entry.getKey(), entry.getValue().asText())));
    return new Mappings(mappings);
  }

  private static String patchRequest(String paramExpression, VariableDesc inVar) {
    String[] parts = paramExpression.split("\\.");
    if (parts.length < 1) {
      return paramExpression;
    }
    // Example: parameter name "my_param" and expression "myParam.id". "myParam" equals "myparam"
    // ignoring case, so the result is "my_param.id". Only the first segment is touched, and a name
    // that is already exact is rewritten to itself, so that mapping stays unchanged.
    if (parts[0].equalsIgnoreCase(inVar.getName().replace("_", ""))) {
      parts[0] = inVar.getName();
    }
    return Arrays.stream(parts).collect(joining("."));
  }

  /**
   * Holder for one client entry: id is matched against a call's config.clientId, service is the
   * class name handed to WsMethodInfo, and library selects the CXF clients.
   */
  static class WsClient {
    final String id, service, library;

    WsClient(String id, String service, String library) {
      this.id = id;
      this.service = service;
      this.library = library;
    }
  }

}
