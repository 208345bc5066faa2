/*
 * Answers the meta/composite requests. Each request turns the form context into a FormSelection on
 * the calling thread and does its lookup inside CompletableFuture.supplyAsync. Every lookup needs
 * the selected project. Without one, the list requests return an empty list and the data request
 * completes with null. Composite dialogs come from CompositeHelper over the project model and are
 * mapped into the CompositeMeta records. The data request also loads the composite's Form view and
 * serializes it in full.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.composite.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.form.composite.CompositeHelper;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.CompositeContext;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.CompositeData;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.CompositeMeta;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultCompositeMeta implements CompositeMeta {

  @Override
  public CompletableFuture<List<CompositeInfo>> all(FormContext context) {
    var selection = FormSelection.of(context);
    return CompletableFuture.supplyAsync(() -> getComposites(selection));
  }
  
  @Override
  public CompletableFuture<List<ParameterInfo>> params(CompositeContext context) {
    var selection = FormSelection.of(context.getFormContext());
    return CompletableFuture.supplyAsync(() -> getParams(selection, context.getCompositeId()));
  }

  private List<CompositeInfo> getComposites(FormSelection selection) {
    if (selection.project().isEmpty()) {
      return List.of();
    }
    // The id of the dialog being edited is passed to allComposites. It is an empty string when the
    // selection has no dialog model.
    String currentDialogId = selection.rdm().map(rdm -> rdm.getUserDialog().getId()).orElse("");
    return CompositeHelper.allComposites(Project.of(selection.project().get()).model(), currentDialogId).stream()
      .map(this::toCompositeInfo)
      .toList();
  }  

  private CompositeInfo toCompositeInfo(IUserDialog ud) {
    // Each start method becomes a MethodInfo with its input parameters, and deprecated is set to
    // false for every method here.
    List<MethodInfo> methods = ud.getStartMethods().stream()
      .map(udMethod -> new CompositeMeta.MethodInfo(udMethod.getName(), toParam(udMethod.getInputParameterDescriptions()), false))
      .toList();
    
    return new CompositeMeta.CompositeInfo(ud.getId(), methods);
  }

  private List<ParameterInfo> toParam(List<IUdMethodParameterDesc> params) {
    return params.stream()
    .map(in -> new ParameterInfo(in.getName(), in.getType(), in.getDescription()))
    .toList();
  }

  /**
   * The composite id from the request goes straight to paramsOfComposite, and the helper's records
   * are copied field by field into ParameterInfo.
   */
  private List<ParameterInfo> getParams(FormSelection selection, String id) {
    if (selection.project().isEmpty()) {
      return List.of();
    }
    return CompositeHelper.paramsOfComposite(Project.of(selection.project().get()).model(), id).stream()
      .map(p -> new CompositeMeta.ParameterInfo(p.name(), p.type(), p.description()))
      .toList();
  }
  
  @Override
  public CompletableFuture<CompositeData> data(CompositeContext context) {
    var selection = FormSelection.of(context.getFormContext());
    return CompletableFuture.supplyAsync(() -> getContent(selection, context.getCompositeId()));
  }

  /**
   * Returns null when there is no project, no composite with the id, or the composite's view
   * technology is not "Form". In each of these cases the future completes with null.
   */
  private CompositeData getContent(FormSelection selection, String id) {
    if (selection.project().isEmpty()) {
      return null;
    }
    var composite = CompositeHelper.composite(Project.of(selection.project().get()).model(), id);
    if (composite.isEmpty() || !"Form".equals(composite.get().getViewTechnologyId())) {
      return null;
    }
    // A Form view file is expected to load as JsonForm. Any other model throws and fails the
    // future.
    JsonForm rdm = FormManager.instance().getEditDataModelFor(composite.get().getViewFile()).getResourceDataModel();
    // writeFullJson serializes the whole form model, which is then wrapped as the reply.
    return new CompositeData(DialogFormIO.writeFullJson(rdm.getFormModel()));
  }
}
