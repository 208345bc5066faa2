/*
 * Configures a REST client call process element. It builds IvyScript inscription models for the
 * element's request, body, JAX-RS code and response fields. It resolves the referenced REST client
 * and its service spec from the project. It also offers header, entity type and result type
 * choices for editing. The scripting returned by script() maps a JSON path inside the element to
 * one of the five models, so each field sees the variables that fit it. Client and spec lookups
 * give an empty Optional when the client id is null or reading the resource data model throws
 * ResourceDataModelException.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.DefaultElementScripting;
import ch.veltavan.ivy.process.config.element.script.ElementScripting;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

import com.fasterxml.jackson.databind.JsonNode;

public class RestClientCallConfigurator extends AbstractProxyElementConfigurator<RestClientCall> {

  /**
   * Built once when the class loads, from the constant fields of the JAX-RS HttpHeaders class plus
   * one extra header, and shared by every instance.
   */
  public static final Set<String> STANDARD_HEADERS = standardHeaders();
  /**
   * Result types offered when the response payload is not binary: a Jackson JSON tree and a plain
   * string.
   */
  public static final List<QualifiedType> DEFAULT_CLASSES = defaultClasses();

  /**
   * Serves the target and raw body fields with only the builder defaults and no extra variables.
   */
  public final IvyScriptInscriptionModel requestScriptModel = scriptModelBuilder().toModel();
  /**
   * The output variable comes from a supplier, so the body entity type is read again each time the
   * model needs it. A changed entity type therefore changes the param variable's type, and an
   * empty type falls back to Object.
   */
  public final IvyScriptInscriptionModel bodyEntityScriptModel = scriptModelBuilder()
          .outputVariablesSupplier(() -> List.of(getRequestBodyParamVariable(getIvyScriptClassRepository(),
                  processElement.getBody().getEntity().getType())))
          .toModel();
  public final IvyScriptInscriptionModel bodyFormScriptModel = scriptModelBuilder().toModel();
  /**
   * Serves the code field: default output variables plus an input variable named client, typed as
   * the JAX-RS WebTarget.
   */
  public final IvyScriptInscriptionModel jaxRsScriptModel = scriptModelBuilder()
          .addDefaultOutputVariables()
          .additionalInputVariableSupplier(this::getJaxRsVariables)
          .toModel();
  /**
   * Exposes a response variable of the JAX-RS Response type and, only when a payload type is set,
   * a typed result variable.
   */
  public final IvyScriptInscriptionModel responseScriptModel = scriptModelBuilder()
          .addDefaultOutputVariables()
          .additionalInputVariableSupplier(this::getResponseVariable)
          .additionalInputVariablesSuppliers(this::getResultVariable)
          .toModel();

  public RestClientCallConfigurator(RestClientCall processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }

  /**
   * Builds the param variable for a request body of the given type, with the default help context.
   * For example, QualifiedType.EMPTY gives a param of the repository's Object class.
   */
  public static Variable getRequestBodyParamVariable(IIvyScriptClassRepository repo, QualifiedType type) {
    IIvyClass<?> paramClass = getParamClass(repo, type);
    return IvyScriptProcessVariables.PARAM.getVariable(paramClass, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  private static IIvyClass<?> getParamClass(IIvyScriptClassRepository repo, QualifiedType type) {
    if (type.isEmpty()) {
      return repo.getObjectClass();
    }
    return repo.getIvyClassForName(type.getName());
  }

  private Variable getResponseVariable() {
    var responseClass = getIvyScriptClassRepository().getIvyClassForName(Response.class.getName());
    return new Variable("response", responseClass);
  }

  /**
   * Returns a list instead of a single variable so that a null type or a blank name adds no
   * variable. A name of only spaces, for example, gives an empty list.
   */
  private List<Variable> getResultVariable() {
    var resultTypeName = processElement.getResponse().getPayload().getType();
    if (resultTypeName != null && !StringUtils.isBlank(resultTypeName.getName())) {
      var resultType = getIvyScriptClassRepository().getIvyClassForName(resultTypeName.getName());
      var result = IvyScriptProcessVariables.RESULT.getVariable(resultType, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
      return Collections.singletonList(result);
    }
    return Collections.emptyList();
  }

  private Variable getJaxRsVariables() {
    return new Variable("client", getIvyScriptClassRepository().getIvyClassForName(WebTarget.class.getName()));
  }

  private static IProjectRestClientsManager getRestClientsManager(ProjectModel project) {
    return IRestClientsManager.instance().getProjectDataModelFor(project);
  }

  /**
   * Gives empty when the target has no client id, and also when the project's REST client data
   * model cannot be read.
   */
  public Optional<IRestClientConfig> getRestClient() {
    try {
      UUID clientId = processElement.getTarget().getClientId();
      if (clientId == null) {
        return Optional.empty();
      }
      return getRestClientsManager(project)
              .findRestClient(clientId);
    } catch (ResourceDataModelException ex) {
      return Optional.empty();
    }
  }

  /**
   * Flattens the clients of every REST client data model of the project into one stream.
   */
  public static Stream<IRestClientConfig> getAllRestClientsBy(ProjectModel project) {
    return getRestClientsManager(project)
            .getAllDataModels()
            .flatMap(clientRdm -> clientRdm.getRestClients().stream());
  }

  public Optional<RestServiceSpec> getRestSpec() {
    return getRestSpecBy(project, processElement.getTarget().getClientId());
  }

  /**
   * A null client id returns before the manager is touched. A load failure is turned into empty as
   * well.
   */
  public static Optional<RestServiceSpec> getRestSpecBy(ProjectModel project, UUID clientId) {
    if (clientId == null) {
      return Optional.empty();
    }
    try {
      return getRestClientsManager(project)
              .findRestConnections(clientId);
    } catch (ResourceDataModelException ex) {
      return Optional.empty();
    }
  }

  /**
   * Finds the resource in the spec by the target path and the string form of the element's HTTP
   * method.
   */
  public Optional<RestResource> getResourceSpec() {
    return getResourceSpecBy(getRestSpec(),
            processElement.getTarget().getPath(),
            processElement.getMethod().toString());
  }

  public static Optional<RestResource> getResourceSpecBy(Optional<RestServiceSpec> spec, String resourcePath, String resourceMethod) {
    if (spec.isEmpty()) {
      return Optional.empty();
    }
    return spec.get().find(resourcePath, resourceMethod);
  }

  /**
   * Path templates from the client's properties. Gives an empty map when no client is configured
   * or found.
   */
  public Map<String, Object> getPathTemplates() {
    return getRestClient()
            .map(config -> ClientProperties.config(config).getPathTemplates())
            .orElse(Collections.emptyMap());
  }

  /**
   * Header names declared by the spec come first, in alphabetical order, followed by the sorted
   * standard headers. The LinkedHashSet keeps that order and drops duplicates, so a spec header
   * that is also standard stays in its earlier place. With no resource, only the standard headers
   * remain.
   */
  public static Set<String> knownHttpHeaders(Optional<RestResource> resource) {
    TreeSet<String> specHeaders = resource
            .map(r -> r.headers()
                      .stream()
                      .map(RestParameter::name)
                      .collect(Collectors.toCollection(TreeSet::new)))
            .orElseGet(TreeSet::new);
    var knownHeaders = new LinkedHashSet<>(specHeaders);
    knownHeaders.addAll(STANDARD_HEADERS);
    return knownHeaders;
  }

  private static Set<String> standardHeaders() {
    // Reads every declared field of HttpHeaders as a static value, forcing access, and keeps its
    // string form. The TreeSet keeps the names sorted and unique.
    var standardHeaders = Arrays.stream(HttpHeaders.class.getDeclaredFields())
            .map(field -> {
              try {
                return FieldUtils.readStaticField(field, true).toString();
              } catch (IllegalAccessException ex) {
                return "";
              }
            })
            .sorted()
            .collect(Collectors.toCollection(TreeSet::new));

    // Adds a header that HttpHeaders does not declare to the suggestions.
    standardHeaders.add("X-Requested-By");
    return standardHeaders;
  }

  /**
   * The list always starts with EMPTY. Binary types are added when the input payload is binary,
   * and then the spec's own body type if it is non-empty and not yet listed. For example, a
   * non-binary spec body of type JsonNode gives [EMPTY, JsonNode].
   */
  public static List<QualifiedType> entityTypes(Optional<RestResource> resource) {
    var types = new ArrayList<QualifiedType>();
    types.add(QualifiedType.EMPTY);

    if (methodAcceptsBinary(resource.map(res -> res.method().inBody()))) {
      types.addAll(BinaryInput.SUPPORTED_IN);
    }
    resource.ifPresent(res -> {
      var type = res.method().inBody().type();
      if (!type.isEmpty() && !types.contains(type)) {
        types.add(type);
      }
    });
    return types;
  }

  /**
   * A binary output payload gives EMPTY plus the binary types. Anything else gives EMPTY, JsonNode
   * and String, and that includes a missing resource. Unlike entityTypes, the spec's own result
   * type is never added here.
   */
  public static List<QualifiedType> resultTypes(Optional<RestResource> resource) {
    var types = new ArrayList<QualifiedType>();
    types.add(QualifiedType.EMPTY);

    if (methodAcceptsBinary(resource.map(res -> res.method().outResult()))) {
      types.addAll(BinaryInput.SUPPORTED_IN);
    } else {
      types.addAll(DEFAULT_CLASSES);
    }
    return types;
  }

  private static List<QualifiedType> defaultClasses() {
    return List.of(
            new QualifiedType(JsonNode.class.getName()),
            new QualifiedType(String.class.getName()));
  }

  /**
   * True only when a payload is present and BinaryInput.isBinary accepts it. An empty Optional
   * gives false.
   */
  public static boolean methodAcceptsBinary(Optional<RestPayload> resource) {
    return resource.filter(BinaryInput::isBinary).isPresent();
  }

  @Override
  public ElementScripting script() {
    // Returns a new scripting object on each call. It reads the models of this enclosing
    // configurator.
    return new RestClientScripting();
  }

  private class RestClientScripting implements ElementScripting {

    @Override
    public Optional<IvyScriptInscriptionModel> findModelFor(JsonPath jsonPath) {
      return Optional.ofNullable(find(jsonPath));
    }

    /**
     * Body paths are dispatched on their second segment: form, entity or raw. Any other body path
     * falls through to the switch, matches no case there, and ends as null, which findModelFor
     * turns into an empty Optional.
     */
    private IvyScriptInscriptionModel find(JsonPath jsonPath) {
      var prefix = jsonPath.prefix();
      if (Objects.equals("body", prefix)) {
        var second = jsonPath.segment(1);
        if (Objects.equals("form", second)) {
          return RestClientCallConfigurator.this.bodyFormScriptModel;
        } else if (Objects.equals("entity", second)) {
          return RestClientCallConfigurator.this.bodyEntityScriptModel;
        } else if (Objects.equals("raw", second)) {
          return RestClientCallConfigurator.this.requestScriptModel;
        }
      }
      switch (prefix) {
        case "target" -> {
          return RestClientCallConfigurator.this.requestScriptModel;
        }
        case "response" -> {
          return RestClientCallConfigurator.this.responseScriptModel;
        }
        case "code" -> {
          return RestClientCallConfigurator.this.jaxRsScriptModel;
        }
      }
      return null;
    }

    @Override
    public List<Variable> allVariables() {
      // Collects the variables of all five models, so tooling sees every variable the element can
      // use.
      return DefaultElementScripting.allVariables(Stream.of(
              RestClientCallConfigurator.this.bodyFormScriptModel,
              RestClientCallConfigurator.this.bodyEntityScriptModel,
              RestClientCallConfigurator.this.requestScriptModel,
              RestClientCallConfigurator.this.jaxRsScriptModel,
              RestClientCallConfigurator.this.responseScriptModel));
    }

  }

}
