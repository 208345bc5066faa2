/*
 * Carries what the dialog manager needs for one element: the element, its modification mode and
 * the tab to select. From the element it derives a project-qualified key and the owning project;
 * subclasses supply the editor through createEditor.
 */
package ch.veltavan.ivy.designer.inscription.ui;

import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

public abstract class InscriptionRequest {

  protected final BaseElement processElement;
  private final IModifyable modificationMode;
  private final int tabToSelect;

  public InscriptionRequest(BaseElement processElement, IModifyable modificationMode) {
    // -1 is passed as the tab to select when the caller gives none.
    this(processElement, modificationMode, -1);
  }

  public InscriptionRequest(BaseElement processElement, IModifyable modificationMode, int tabToSelect) {
    this.processElement = processElement;
    this.tabToSelect = tabToSelect;
    this.modificationMode = modificationMode;
  }

  public abstract BasicInscriptionEditor<?> createEditor();

  String getElementKey() {
    var zObject = processElement.getLegacyAPI().getZObject();
    String elementKey = PathUtil.getPathString(zObject);
    String projectKey = getIvyProject().getProject().getFullPath().toString();
    // The project's full path is put before the element's path, so the same element path in two
    // projects yields two different keys in InscriptionDialogManager.
    return projectKey + elementKey;
  }

  public final IIvyProject getIvyProject() {
    var zObject = processElement.getLegacyAPI().getZObject();
    // The project is resolved from the process model version of the element's object.
    return IIvyProject.of(ProcessNavigationUtil.getProcessModelVersion(zObject));
  }

  int getTabToSelect() {
    return this.tabToSelect;
  }

  IModifyable getModificationMode() {
    return this.modificationMode;
  }

  public boolean isHistoryProcessFile() {
    IProcess process = ProcessNavigationUtil.getProcess(processElement.getRootProcess());
    // Only a process that is found and stored as a resource counts as current; a missing process
    // or any other storage is treated as a history file.
    if (process != null && process.getStorage().isResource()) {
      return false;
    }
    return true;
  }
}
