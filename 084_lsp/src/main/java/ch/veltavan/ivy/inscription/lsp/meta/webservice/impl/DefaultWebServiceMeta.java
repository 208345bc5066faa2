/*
 * Answers language-server metadata requests about the web service calls configured in the selected
 * project: the clients, a client's ports, a port's operations with their parameters, and the
 * property names its call library supports. Each public method resolves its request context into
 * an InscriptionSelection on the calling thread and then runs the lookup with
 * CompletableFuture.supplyAsync on the default async executor. A selection without a project
 * yields an empty list or set instead of an error. The client key returned by clients is the
 * clientId that the other requests send back.
 */
package ch.veltavan.ivy.inscription.lsp.meta.webservice.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.PmvExecutionContext;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.VariableInfoHelper;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.WebServiceClientRequest;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.WebServiceMeta;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.WebServicePortRequest;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.scripting.types.lsp.meta.Variable;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class DefaultWebServiceMeta implements WebServiceMeta {

  @Override
  public CompletableFuture<List<WebServiceClient>> clients(InscriptionContext context) {
    // The context is resolved here, before the async task starts, so the task only sees the
    // resolved selection and never reads the request itself.
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> clients(selection));
  }

  @Override
  public CompletableFuture<List<String>> ports(WebServiceClientRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> ports(selection, request.getClientId()));
  }

  @Override
  public CompletableFuture<List<WebServiceOperation>> operations(WebServicePortRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() ->
        operations(selection, request.getClientId(), request.getPort()));
  }

  @Override
  public CompletableFuture<Set<String>> properties(WebServiceClientRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> properties(selection, request.getClientId()));
  }

  private List<WebServiceClient> clients(InscriptionSelection selection) {
    return selection.project()
        .map(proj -> {
          // Null configs are dropped, and each remaining config becomes a client labelled with its
          // web service name and identified by its config key.
          return WebServiceCallConfigurator.getConfigsBy(Project.of(proj).model()).stream()
              .filter(Objects::nonNull)
              .map(config -> new WebServiceMeta.WebServiceClient(config.getWebServiceInfo().getName(), config.getKey()))
              .toList();
        })
        .orElseGet(List::of);
  }

  private List<String> ports(InscriptionSelection selection, String clientId) {
    return selection.project()
        .map(proj -> {
          // Only the port names are returned; an unknown clientId gives whatever list getPortsBy
          // returns for it.
          return WebServiceCallConfigurator.getPortsBy(Project.of(proj).model(), clientId).stream()
              .map(IWebServicePort::getName)
              .toList();
        })
        .orElseGet(List::of);
  }

  private List<WebServiceOperation> operations(InscriptionSelection selection, String clientId,
      String port) {
    // The presence check has to come first, because the get() calls below assume a project.
    if (selection.project().isEmpty()) {
      return List.of();
    }
    var project = Project.of(selection.project().get()).model();
    var pmv = IProcessModelVersion.of(project);
    // The operation lookup runs inside the execution context of the project's process model
    // version and uses the project's Java index to resolve types; its list is what
    // callUncheckedInContext returns.
    return new PmvExecutionContext(pmv).callUncheckedInContext(() -> {
      return WebServiceCallConfigurator.getOperationsBy(project, JavaRuntime.of(project).javaIndex(), clientId, port).stream()
          .map(operation -> new WebServiceOperation(
              operation.getName(),
              toMappingInfo(operation.getParameters())))
          .toList();
    });
  }

  private Set<String> properties(InscriptionSelection selection, String clientId) {
    return selection.project()
        .flatMap(proj -> {
          // The first config whose key equals clientId is taken; with no match the chain stays
          // empty and the result is an empty set.
          return WebServiceCallConfigurator.getConfigsBy(Project.of(proj).model()).stream()
              .filter(Objects::nonNull)
              .filter(config -> config.getKey().equals(clientId))
              .findFirst();
        })
        .map(config -> WebServiceCallLibraryRegistry.findLibrary(config.getConfig().getWsCallLibrary()))
        .filter(Objects::nonNull)
        .map(WebServiceCallLibrary::getPropertyNames)
        .orElseGet(Set::of);
  }

  /**
   * Each parameter becomes one Variable in parameter order, paired with type information built
   * from the same parameters' raw types.
   */
  static VariableInfo toMappingInfo(List<WsParameterDesc> params) {
    var variables = params.stream().map(DefaultWebServiceMeta::toVariable).toList();
    return new VariableInfo(variables, typeInfos(params));
  }

  static Map<String, List<Variable>> typeInfos(List<WsParameterDesc> variables) {
    // Only raw types are passed on, so two parameters whose types differ only in generic arguments
    // contribute the same raw type.
    return VariableInfoHelper.createTypeInfo(variables.stream().map(v -> v.getType().getRawType()).toList());
  }

  static Variable toVariable(WsParameterDesc param) {
    // The variable carries the parameter name, the full type name and the simple type name; the
    // last argument is always the empty string.
    return new Variable(
        param.getName(),
        param.getType().getName(),
        param.getType().getSimpleName(),
        "");
  }

}
