/*
 * Answers the program requests. types lists every class in the selected project that implements
 * the interface belonging to the requested kind, and editor turns a program type's editor class
 * into widget groups. Both resolve the selection from the request context on the calling thread
 * and do the lookup inside CompletableFuture.supplyAsync. Both complete with an empty list when
 * the selection lacks what they need.
 */
package ch.veltavan.ivy.inscription.lsp.meta.program.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.inscription.lsp.meta.program.MetaWidgets;
import ch.veltavan.ivy.inscription.lsp.meta.program.ProgramEditorRequest;
import ch.veltavan.ivy.inscription.lsp.meta.program.ProgramInterfacesRequest;
import ch.veltavan.ivy.inscription.lsp.meta.program.ProgramMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.bean.ProgramTypeLoader;
import ch.veltavan.ivy.process.config.activity.pi.bean.ProgramTypeSearch;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultProgramMeta implements ProgramMeta {

  @Override
  public CompletableFuture<java.util.List<ProgramInterface>> types(ProgramInterfacesRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> types(selection, request.getType()));
  }

  private java.util.List<ProgramInterface> types(InscriptionSelection selection, ProgramInterfacesRequest.Type iType) {
    var project = selection.project();
    // A missing project or type gives an empty list instead of reaching getInterfaceType with
    // null.
    if (project.isEmpty() || iType == null) {
      return List.of();
    }
    var itfName = getInterfaceType(iType);
    var interfaces = search(project.get(), itfName);
    if (iType == ProgramInterfacesRequest.Type.ACTIVITY) {
      // The search result is copied into an ArrayList so the second interface's implementations
      // can be appended; for ACTIVITY the answer is the two searches concatenated.
      interfaces = new ArrayList<>(interfaces);
      var legacy = search(project.get(), "ch.veltavan.ivy.process.extension.IUserProcessExtension");
      interfaces.addAll(legacy);
    }

    return interfaces.stream()
            .map(implementation -> new ProgramInterface(implementation.simple(), implementation.pkg(), implementation.qualified()))
            .toList();
  }

  public java.util.List<ProgramTypeSearch.JavaType> search(ch.veltavan.ivy.project.model.Project instance, String itfName) {
    return new ProgramTypeSearch(Project.of(instance).model()).findImplementationsDeep(itfName);
  }

  private static String getInterfaceType(ProgramInterfacesRequest.Type t) {
    return switch (t) {
      case START -> "ch.veltavan.ivy.process.eventstart.IProcessStartEventBean";
      case INTERMEDIATE -> "ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean";
      case ACTIVITY -> JavaBeanConfigurator.PI.ACTIVITY;
      // Reached only if Type gains a constant without a case here.
      default -> throw new IllegalArgumentException("Unknown program interface type: " + t);
    };
  }

  @Override
  public CompletableFuture<List<MetaWidgets.Group>> editor(ProgramEditorRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> editor(selection, request.getType()));
  }

  private List<MetaWidgets.Group> editor(InscriptionSelection selection, String fqn) {
    var pmv = selection.pmv();
    if (pmv.isEmpty()) {
      return List.of();
    }
    // The process model version stays pushed while the editor is loaded and its widgets are
    // collected, since the class repository supplier is only called during collectWidgets; the
    // finally block pops it even when loading throws.
    ProcessModelVersionContext.push(pmv.get());
    try {
      var editor = new LspClientWidgetEditor(
              () -> IDataClassManager.instance().getProjectDataModelFor(pmv.get()).getIvyScriptClassRepository());

      // Each step may come up empty, through a missing project or an editor that cannot be loaded,
      // and then the result is an empty list.
      return selection.project()
              .map(project -> new ProgramTypeLoader(JavaRuntime.of(Project.of(project).model()).javaIndex()))
              .flatMap(load -> load.loadEditor(fqn))
              .map(editor::collectWidgets)
              .orElse(List.of());
    } finally {
      ProcessModelVersionContext.pop();

    }

  }

}
