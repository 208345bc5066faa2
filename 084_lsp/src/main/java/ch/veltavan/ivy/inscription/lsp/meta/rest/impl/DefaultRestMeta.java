/*
 * Answers the REST metadata requests for the project behind the selected inscription context. Each
 * public method resolves the InscriptionSelection on the calling thread, then runs the lookup
 * through supplyAsync on the default asynchronous executor. Clients, service specs and resources
 * come from RestClientCallConfigurator. The client URI comes from the project's rest client
 * manager and RestTargetUrlPreviewer. Entity details run inside the process model version's
 * execution context. When no project is selected, most lookups answer an empty list, set, string
 * or VariableInfo.EMPTY, and resource answers null.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.PmvExecutionContext;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestClientRequest;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestContentTypeRequest;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestEntityInfoRequest;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestMediaType;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestMeta;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestResourceRequest;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.VariableInfoHelper;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class DefaultRestMeta implements RestMeta
{

  @Override
  public CompletableFuture<List<RestClient>> clients(InscriptionContext context)
  {
    // The selection is built before supplyAsync, so the context is read on the caller's thread,
    // not on the pool thread.
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> clients(selection));
  }

  @Override
  public CompletableFuture<String> clientUri(RestClientRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(
            () -> clientUrl(selection, request.getClientId()));
  }

  @Override
  public CompletableFuture<Set<RestResource>> resources(RestClientRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> resources(selection, request.getClientId()));
  }

  @Override
  public CompletableFuture<RestResource> resource(RestResourceRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(
            () -> resource(selection, request.getClientId(), request.getPath(), request.getMethod()));
  }

  @Override
  public CompletableFuture<Set<String>> headers()
  {
    // Takes no parameters, because the header and property suggestions do not depend on a project.
    return CompletableFuture.supplyAsync(this::knownHeaders);
  }

  @Override
  public CompletableFuture<List<String>> contentTypes(RestContentTypeRequest request)
  {
    return CompletableFuture.supplyAsync(() -> knownContentTypes(request));
  }

  @Override
  public CompletableFuture<Set<String>> properties()
  {
    return CompletableFuture.supplyAsync(this::knownProperties);
  }

  @Override
  public CompletableFuture<List<String>> entityTypes(RestResourceRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(
            () -> entityTypes(selection, request.getClientId(), request.getPath(), request.getMethod(), true));
  }

  @Override
  public CompletableFuture<VariableInfo> entityInfo(RestEntityInfoRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(
            () -> entityInfo(selection, request.getFullQualifiedName()));
  }

  @Override
  public CompletableFuture<List<String>> resultTypes(RestResourceRequest request)
  {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(
            () -> entityTypes(selection, request.getClientId(), request.getPath(), request.getMethod(), false));
  }

  private List<RestClient> clients(InscriptionSelection selection)
  {
    // Null configs are dropped. Each client is sent with its name and its id as a string. With no
    // project the answer is an empty list.
    return selection.project()
            .map(proj -> RestClientCallConfigurator.getAllRestClientsBy(Project.of(proj).model())
                    .filter(Objects::nonNull)
                    .map(config -> new RestClient(config.getName(), config.getId().toString()))
                    .toList())
            .orElseGet(List::of);
  }

  private String clientUrl(InscriptionSelection selection, UUID clientId)
  {
    // With no project, or no client for this id, the answer is an empty string rather than null.
    if (selection.project().isEmpty())
    {
      return "";
    }

    Optional<IRestClientConfig> client = IProjectRestClientsManager.of(selection.project().get())
            .findRestClient(clientId);

    if (client.isEmpty())
    {
      return "";
    } 
    
    // The project's script engine and the client's path templates let the previewer fill
    // placeholders in the stored URI.
    var engine = IvyScriptEngineMapper.from(selection.project().get());
    var pathTemplates = ClientProperties.config(client.get()).getPathTemplates();
    return new RestTargetUrlPreviewer(engine, pathTemplates).preview(client.get().getUri());
  }
  
  private Set<RestResource> resources(InscriptionSelection selection, UUID clientId)
  {
    // Empty when there is no project or no service spec for the client; then an empty set is
    // returned.
    return selection.project()
            .flatMap(proj -> RestClientCallConfigurator.getRestSpecBy(Project.of(proj).model(), clientId))
            .map(RestServiceSpec::getResources)
            .orElseGet(Set::of);
  }

  private RestResource resource(InscriptionSelection selection, UUID clientId, String resourcePath,
          String resourceMethod)
  {
    // The client's spec, possibly empty, is narrowed to the one resource that matches both path
    // and method.
    var spec = selection.project()
            .flatMap(proj -> RestClientCallConfigurator.getResourceSpecBy(
                    RestClientCallConfigurator.getRestSpecBy(Project.of(proj).model(), clientId), resourcePath, resourceMethod));

    if (spec.isPresent())
    {
      return spec.get();
    }

    // Reached when there is no project or no matching resource, so the future completes with null.
    return null;
  }

  private List<String> entityTypes(InscriptionSelection selection, UUID clientId, String resourcePath, String resourceMethod, boolean isInRequest)
  {
    var spec = selection.project()
            .flatMap(proj -> RestClientCallConfigurator.getResourceSpecBy(
                    RestClientCallConfigurator.getRestSpecBy(Project.of(proj).model(), clientId), resourcePath, resourceMethod));

    // Sorting by full name gives a stable order. For example, "b.Order" and "a.Item" come out as
    // "a.Item", "b.Order".
    return entityTypes(spec, isInRequest).stream()
      .map(QualifiedType::fullQualifiedName)
      .sorted()
      .toList();
      
  }

  private List<QualifiedType> entityTypes(Optional<RestResource> resource, boolean isInRequest)
  {
    // true asks for request body entity types, false for response result types. Both receive the
    // same possibly empty resource.
    if (isInRequest)
    {
      return RestClientCallConfigurator.entityTypes(resource);
      
    }
    return RestClientCallConfigurator.resultTypes(resource);
  }

  private VariableInfo entityInfo(InscriptionSelection selection, QualifiedType type)
  {
    if (selection.project().isEmpty())
    {
      // With no project there is no class repository to look in, so the empty info is returned at
      // once.
      return VariableInfo.EMPTY;
    }

    IProcessModelVersion pmv = IProcessModelVersion.of(selection.project().get());
    // The lookup runs inside an execution context for the project's process model version, through
    // callUncheckedInContext.
    var context = new PmvExecutionContext(pmv);

    return context.callUncheckedInContext(() -> {
      // A null variable from getRequestBodyParamVariable becomes VariableInfo.EMPTY through
      // ofNullable.
      return Optional
              .ofNullable(RestClientCallConfigurator.getRequestBodyParamVariable(IvyScriptClassRepositoryMapper.from(selection.project().get()), type))
              .map(variable -> {
                // When the variable carries no type, the requested type's own name and simple name
                // fill the entry, and the type info map stays empty.
                if (variable.getType() == null)
                {
                  return new VariableInfo(
                          List.of(new ch.veltavan.ivy.scripting.types.lsp.meta.Variable(variable.getName(),
                                  type.getName(), type.getSimpleName(), "")),
                          Map.of());
                }

                // Otherwise both the variable entry and its type info come from the variable's own
                // type name.
                return new VariableInfo(
                        List.of(new ch.veltavan.ivy.scripting.types.lsp.meta.Variable(variable.getName(),
                                variable.getType().getName(), variable.getType().getSimpleName(), "")),
                        VariableInfoHelper.createTypeInfo(List.of(variable.getType().getName())));
              })
              .filter(Objects::nonNull)
              .orElse(VariableInfo.EMPTY);
    });
  }

  private Set<String> knownHeaders()
  {
    // Copying into a LinkedHashSet keeps the standard headers' iteration order and leaves the
    // shared constant unchanged by the removal below.
    Set<String> headers = new LinkedHashSet<>(RestClientCallConfigurator.STANDARD_HEADERS);
    // Accept is left out of the header suggestions. Accept values come from knownContentTypes when
    // forBody is false.
    headers.remove("Accept");
    return headers;
  }

  private List<String> knownContentTypes(RestContentTypeRequest request)
  {
    if (request.isForBody())
    {
      return RestMediaType.getWellKnownBodyTypes();
    }

    return RestMediaType.getWellKnownAcceptTypes();
  }

  private Set<String> knownProperties()
  {
    // A fixed, immutable two-element set. Set.of gives no fixed iteration order.
    return Set.of("username", "password");
  }
}
