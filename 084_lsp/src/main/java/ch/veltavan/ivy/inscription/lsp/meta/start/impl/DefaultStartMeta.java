/*
 * Answers the start queries by scanning the process or dialog models of the selected project and
 * every project it requires, turning each matching start into a CallableStart. Each request
 * resolves its selection on the calling thread, then runs the search on the common fork-join pool
 * inside the execution context of the selected process model version. When there is no version,
 * the result is an empty list. Triggers and calls share one path and differ only in the process
 * kind they keep and the function that picks start events; dialogs use a separate path.
 */
package ch.veltavan.ivy.inscription.lsp.meta.start.impl;

import ch.veltavan.ivy.bpm.engine.internal.lifecycle.PmvExecutionContext;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.inscription.lsp.meta.start.CallableDialogRequest;
import ch.veltavan.ivy.inscription.lsp.meta.start.CallableStart;
import ch.veltavan.ivy.inscription.lsp.meta.start.StartMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;

public class DefaultStartMeta implements StartMeta {

  @Override
  public CompletableFuture<List<CallableStart>> dialogs(CallableDialogRequest request) {
    // The selection is resolved on the caller's thread; only the lookup runs in the background.
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> availableDialogStarts(selection, request.getSupportOffline()));
  }

  @Override
  public CompletableFuture<List<CallableStart>> triggers(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    // Only RequestStart elements marked triggerable count, found at any depth of the model. The
    // cast widens them to the common start type that availableStarts expects.
    Function<IProcess, Stream<CallableStartEvent>> search =
            process -> process.getModel()
            .search()
            .type(RequestStart.class)
            .findDeep()
            .stream()
            .filter(RequestStart::isTriggerable)
            .map(CallableStartEvent.class::cast);
    return CompletableFuture.supplyAsync(() -> availableStarts(selection, ProcessKind.NORMAL, search));
  }

  @Override
  public CompletableFuture<List<CallableStart>> calls(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    // Unlike triggers, every CallSubStart found at any depth counts, with no further filter.
    Function<IProcess, Stream<CallableStartEvent>> search =
            process -> process.getModel()
            .search()
            .type(CallSubStart.class)
            .findDeep()
            .stream()
            .map(CallableStartEvent.class::cast);
    return CompletableFuture.supplyAsync(() -> availableStarts(selection, ProcessKind.CALLABLE_SUB, search));
  }

  /**
   * Processes of a different kind are dropped before the search function runs, so a NORMAL query
   * never searches callable sub processes.
   */
  private static List<CallableStart> availableStarts(InscriptionSelection selection,
          ProcessKind kind,
          Function<IProcess, Stream<CallableStartEvent>> searchFunction)  {
    var pmv = selection.pmv();
    if (pmv.isEmpty()) {
      return List.of();
    }
    // The terminal toList sits inside the lambda, so the lazy stream, including every model
    // search, runs within the execution context rather than after it returns.
    return new PmvExecutionContext(pmv.get()).callUncheckedInContext(() ->
            findAllProcesses(pmv.get().project())
            .filter(process -> process.getKind() == kind)
            .flatMap(process -> toCallableStart(process, searchFunction))
            .toList());
  }

  private static Stream<IProcess> findAllProcesses(Project project) {
    // Covers the given project plus all required projects, so starts from dependencies are offered
    // too.
    return IProcessManager.instance().<IProjectProcessManager>getProjectDataModelFor(project)
            .getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels().stream();
  }

  private static Stream<CallableStart> toCallableStart(IProcess process,
          Function<IProcess, Stream<CallableStartEvent>> searchFunction) {
    return searchFunction.apply(process).map(start -> CallableStart.of(process, start));
  }

  private static List<CallableStart> availableDialogStarts(InscriptionSelection selection, boolean supportOffline)  {
    var pmv = selection.pmv();
    if (pmv.isEmpty()) {
      return List.of();
    }
    return new PmvExecutionContext(pmv.get()).callUncheckedInContext(() ->
            findAllUserDialogs(pmv.get().project())
            .filter(dialog -> {
              // Offline dialogs pass only when the request allows them; online dialogs always
              // pass.
              return supportOffline || !dialog.isOffline();
            })
            .flatMap(DefaultStartMeta::toCallableStart)
            .toList());
  }

  private static Stream<IProjectUserDialog> findAllUserDialogs(Project project) {
    return IUserDialogManager.instance().<IProjectUserDialogManager>getProjectDataModelFor(project)
            .getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels().stream();
  }

  private static Stream<CallableStart> toCallableStart(IProjectUserDialog userDialog) {
    // A dialog can hold several HTML dialog starts, and each becomes its own entry; a dialog with
    // none adds nothing.
    return userDialog.getProcess().getModel()
            .search()
            .type(HtmlDialogStart.class)
            .findDeep()
            .stream()
            .map(start -> CallableStart.of(userDialog, start));
  }

}
