/*
 * Checks the request side of a REST client call element and adds warn, error or info messages to
 * the validation context's result, each tied to a JSON path under "target", "body" or "code".
 * validate runs the target checks (client id, resource, path and query parameters, headers,
 * properties), then the body checks, then the JAX-RS code check. Each check reads the element and
 * the client or resource spec through the shared configurator and returns early when its case does
 * not apply. Script values go to IvyScriptInscriptionValidator with the configurator's request,
 * body-entity or JAX-RS script model. Required body attributes come from walking the nested
 * parameter spec into dotted paths.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.error;
import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.info;
import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody.InputType;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestFormPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParams;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class RestRequestValidator {

  /**
   * Prefixes for every message path this class reports, so the editor can point at the target or
   * body inputs.
   */
  private static final Path TARGET_PATH = Path.of("target");
  private static final Path BODY_PATH = Path.of("body");
  private final RestClientCallConfigurator configurator;
  private final ProcessValidationContext ctx;

  public RestRequestValidator(RestClientCallConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate() {
    validateTarget();
    validateBody();
    validateClientCode();
  }

  public void validateTarget() {
    validateClientId();
    validateResource();
    validateParameters();
    validateHeaders();
    validateProperties();
  }

  /**
   * A missing id is only a warning and ends the check. An id that resolves to no client
   * configuration is an error.
   */
  public void validateClientId() {
    var clientId = configurator.processElement.getTarget().getClientId();
    if (clientId == null) {
      var msg = warn(TARGET_PATH.add("clientId"))
          .text("Select a RestClient or create a new one");
      ctx.result().add(msg);
      return;
    }
    var clientConfig = configurator.getRestClient();
    if (!clientConfig.isPresent()) {
      var msg = error(TARGET_PATH.add("clientId"))
          .text("RestClient with id '" + clientId + "' does not exist");
      ctx.result().add(msg);
    }
  }

  public void validateResource() {
    HttpMethod method = configurator.processElement.getMethod();
    // JAX_RS calls skip the resource check entirely.
    if (method == HttpMethod.JAX_RS) {
      return;
    }
    var spec = configurator.getRestSpec();
    // Without a spec from the client there is nothing to compare the path against, so no warning
    // is raised.
    if (spec.isEmpty()) {
      return;
    }
    var restResource = configurator.getResourceSpec();
    if (restResource.isEmpty()) {
      // The message names the resource as method and path, e.g. POST with path "/users" gives
      // "POST:/users".
      String resource = configurator.processElement.getMethod() + ":" + configurator.processElement.getTarget().getPath();
      var msg = warn(TARGET_PATH.add("path"))
          .text("Resource '" + resource + "' is not specified by the client.");
      ctx.result().add(msg);
    }
  }

  public void validateParameters() {
    var resource = configurator.getResourceSpec();
    // Path parameters are checked as the element's template params merged with the configurator's
    // path templates, against the resource's path parameter spec (empty when no resource matches).
    var pathParams = ClientProperties.merge(
            configurator.processElement.getTarget().getTemplateParams(),
            configurator.getPathTemplates());
    validateParams("Path Parameter",
            pathParams,
            resource.map(RestResource::pathParams).orElse(RestParams.EMPTY),
            TARGET_PATH.add("parameters"));

    String base = configurator.getRestClient().map(IRestClientConfig::getUri).orElse("");
    var path = base + configurator.processElement.getTarget().getPath();
    configurator.processElement.getTarget().getTemplateParams().forEach(m -> {
      String param = m.getLeftSide();
      if (!path.contains("{" + param + "}")) {
        var msg = info(TARGET_PATH.add("parameters").add(param))
                .text("Path Parameter '" + param + "' is not used, remove it or use it in the path via {" + param + "}.");
        ctx.result().add(msg);
      }
    });

    validateParams("Query Parameter",
            configurator.processElement.getTarget().getQueryParams(),
            resource.map(RestResource::queryParams).orElse(RestParams.EMPTY),
            TARGET_PATH.add("parameters"));
  }

  /**
   * First each parameter's script is validated against the type the spec expects for that name;
   * the validator fills {0} with its message and {1} with the parameter name. Then every required
   * spec parameter without a mapping, or whose mapping has no assignment, gets a warning.
   */
  private void validateParams(String thing, Mappings params, RestParams spec, Path where) {
    new IvyScriptInscriptionValidator(ctx, configurator.requestScriptModel)
      .withJson(where)
      .withValidationText(thing+" ''{1}'': {0}")
      .validateMappingsValue(params, paramName -> getScriptModelForParam(paramName, spec));

    spec.stream().filter(RestParameter::required).forEach(para -> {
      var mapping = params.findMapping(para.name());
      if (mapping == null || !mapping.hasAssignment()) {
        var msg = warn(where.add(para.name()))
                .text(thing+" '" + para.name() + "' is required, but not set.");
        ctx.result().add(msg);
      }
    });
  }

  /**
   * When the name is in the spec, the request script model is given the class named by that
   * parameter's type, and its required return type is returned. Unknown names fall back to the
   * model's required return type as it stands.
   */
  private IIvyClass<?> getScriptModelForParam(String name, RestParams all) {
    return all.stream().filter(p -> Objects.equals(p.name(), name))
            .findFirst()
            .map(param -> configurator.requestScriptModel
                    .setRequiredReturnType(repo -> repo.getIvyClassForName(param.type().getName())))
            .orElse(configurator.requestScriptModel)
            .getRequiredReturnType();
  }

  public void validateHeaders() {
    var headers = configurator.processElement.getTarget().getHeaders();
    // Returns early on an empty header set. Otherwise the Accept header is left out of the script
    // check.
    if (headers.isEmpty()) {
      return;
    }
    var mappings = new Mappings(headers.remove("Accept").asList());
    validateMappings(mappings, "Header", configurator.requestScriptModel, TARGET_PATH.add("headers"));
  }

  public void validateProperties() {
    validateMappings(configurator.processElement.getTarget().getProperties(), "Property", configurator.requestScriptModel, TARGET_PATH.add("properties"));
  }

  /**
   * Only the right side (the value script) of each mapping is validated here, with no spec type
   * per name.
   */
  private void validateMappings(Mappings mappings, String thing, IvyScriptInscriptionModel scriptModel, Path where) {
    new IvyScriptInscriptionValidator(ctx, scriptModel)
            .withJson(where)
            .withValidationText(thing+" ''{1}'': {0}")
            .validateRightSideOfMappings(mappings);
  }

  public void validateClientCode() {
    // Client code is only checked for JAX_RS calls.
    if (configurator.processElement.getMethod() != HttpMethod.JAX_RS) {
      return;
    }
    new IvyScriptInscriptionValidator(ctx, configurator.jaxRsScriptModel)
            .withJson(Path.of("code"))
            .withValidationText("JAX-RS script: {0}")
            .validateCode(configurator.processElement.getClientCode());
  }

  /**
   * Each body check returns unless the body's input type matches its own, so at most one of them
   * reports anything.
   */
  public void validateBody() {
    validateBodyEntity();
    validateBodyForm();
    validateBodyRaw();
  }

  public void validateBodyRaw() {
    RestBody body = configurator.processElement.getBody();
    if (body.getInputType() != InputType.RAW) {
      return;
    }
    new IvyScriptInscriptionValidator(ctx, configurator.requestScriptModel)
            .withJson(BODY_PATH.add("raw"))
            .withValidationText("Raw: {0}")
            .validateScriptsInMacro(body.getRaw());
  }

  public void validateBodyForm() {
    RestBody body = configurator.processElement.getBody();
    if (body.getInputType() != InputType.FORM) {
      return;
    }
    var resource = configurator.getResourceSpec();
    // A spec for form entries exists only when the matched resource's body payload is a
    // RestFormPayload. Otherwise EMPTY is used, so the scripts are still checked but no entry is
    // required.
    var paramsSpec = resource
            .map(res -> res.method().inBody())
            .filter(RestFormPayload.class::isInstance)
            .map(RestFormPayload.class::cast)
            .map(payload -> new RestParams(payload.entries()))
            .orElse(RestParams.EMPTY);
    validateParams("Form entry", configurator.processElement.getBody().getForm(), paramsSpec, BODY_PATH.add("form"));
  }

  public void validateBodyEntity() {
    RestBody body = configurator.processElement.getBody();
    if (body.getInputType() != InputType.ENTITY) {
      return;
    }
    // Mappings and code are both validated before the required attributes are checked.
    RestPayloadMapping entity = body.getEntity();
    validateEntityMapping(entity);
    validateEntityCode(entity);
    validateRequiredMappings(entity);
  }

  private void validateRequiredMappings(RestPayloadMapping entity) {
    // Non-blank entity code disables the required-attribute check.
    if (StringUtils.isNotBlank(entity.getCode())) {
      return;
    }
    var paramsSpec = configurator.getResourceSpec()
            .map(res -> res.method().inBody().param());
    if (paramsSpec.isEmpty()) {
      return;
    }
    Set<String> required = requiredPaths(paramsSpec.get());
    List<String> assignedKeys = entity.getMappings().stream().map(Mapping::getLeftSide).collect(Collectors.toList());
    // Each required dotted path that no mapping key covers gets a warning whose message path ends
    // with the attribute's segments.
    required.stream()
            .filter(path -> !matches(assignedKeys, path))
            .forEach(attrPath -> {
              String[] attrPathParts = attrPath.split("\\.");
              var msg = warn(BODY_PATH.add("entity", "map").add(attrPathParts))
                      .text("Body attribute '" + attrPath + "' is required, but not set.");
              ctx.result().add(msg);
            });
  }

  /**
   * Compared case-insensitively, a key covers a path if it equals it or is one of its parents.
   * Example: the key "User" covers "user.address.city", but "user.addr" does not, since
   * "user.addr." is not a prefix.
   */
  private boolean matches(List<String> keys, String path) {
    return keys.stream().anyMatch(key -> Strings.CI.equals(path, key) || Strings.CI.startsWith(path, key + "."));
  }

  /**
   * Returns every required attribute as a dotted path that starts with the root parameter's name.
   * Example: root "body" (not required) with a required "id" and an optional "address" holding a
   * required "city" gives {"body.id", "body.address.city"}.
   */
  public static Set<String> requiredPaths(RestParameter param) {
    return requiredPaths(new ArrayList<>(), param, new HashSet<>());
  }

  /**
   * A required parent is added in addition to its required children. Children are walked whether
   * or not their parent is required, and the shared set collects the results across the recursion.
   */
  private static Set<String> requiredPaths(List<String> location, RestParameter param, Set<String> required) {
    if (param.required()){
      required.add(add(location, param));
    }
    if (!param.properties().isEmpty()) {
      // A copy of the location, so sibling branches do not see each other's names.
      List<String> sub = new ArrayList<>(location);
      sub.add(param.name());
      for (RestParameter p : param.properties()) {
        requiredPaths(sub, p, required);
      }
      return required;
    }
    return required;
  }

  /**
   * Joins the location and the parameter name with dots, e.g. [body, address] and "city" gives
   * "body.address.city".
   */
  private static String add(List<String> location, RestParameter param) {
    return Stream.concat(location.stream(), Stream.of(param.name())).collect(Collectors.joining("."));
  }

  private void validateEntityMapping(RestPayloadMapping entity) {
    var mappings = entity.getMappings();
    entityValidator()
            .withJson(BODY_PATH.add("entity", "map"))
            .withValidationText("Entity input mapping ''{1}'': {0}")
            .validateMappings(mappings);
  }

  private void validateEntityCode(RestPayloadMapping entity) {
    entityValidator()
            .withJson(BODY_PATH.add("entity", "code"))
            .withValidationText("Entity input code: {0}")
            .validateExpression(entity.getCode());
  }

  /**
   * Both the entity mappings and the entity code are checked against the body-entity script model,
   * not the request model.
   */
  private IvyScriptInscriptionValidator entityValidator() {
    return new IvyScriptInscriptionValidator(ctx, configurator.bodyEntityScriptModel);
  }

}
