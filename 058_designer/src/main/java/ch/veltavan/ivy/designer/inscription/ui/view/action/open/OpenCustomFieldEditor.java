/*
 * Opens the custom field configuration file that declares a named field of a given workflow kind
 * and then tries to select that field in the editor's tree. The declaring config is searched
 * first, and the project's own config file is the fallback. Selection runs later on the UI thread
 * through the editor's tree content provider and a reflective call, and every failure there is
 * only logged.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.configuration.IProjectCustomFieldConfig;
import ch.veltavan.ivy.designer.inscription.ui.view.action.OpenCustomFieldActionHandler;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowTypeRequest;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenCustomFieldEditor
{
  private static final Logger LOGGER = Logger.getLogger(OpenCustomFieldEditor.class);
  private final Project project;
  private final String name;
  private final ICustomFieldConfig.Kind kind;

  public OpenCustomFieldEditor(Project project, OpenCustomFieldActionHandler.OpenCustomField customField)
  {
    this.project = project;
    this.name = customField.name();
    // Only START, TASK and CASE are mapped; any other type makes the constructor throw
    // IllegalArgumentException.
    this.kind = toKind(customField.type());
  }

  public void open()
  {
    // orElse evaluates findProjectConfig eagerly, so the project config is fetched even when a
    // declaring config is found.
    ICustomFieldConfig config =
            findDeclaringConfig()
            .orElse(findProjectConfig());

    open(config);
  }

  private Optional<ICustomFieldConfig> findDeclaringConfig()
  {
    return getProjectConfig().findCustomFieldConfigDeclaring(kind, name);
  }

  private static ICustomFieldConfig.Kind toKind(WorkflowTypeRequest.WorkflowType type)
  {
    ICustomFieldConfig.Kind kind;
    switch (type) 
    {
      case START -> kind = ICustomFieldConfig.Kind.STARTS;
      case TASK -> kind = ICustomFieldConfig.Kind.TASKS;
      case CASE -> kind = ICustomFieldConfig.Kind.CASES;
      default -> throw new IllegalArgumentException("Parameter type unkown " + type);
    }
    return kind;
  }

  private ICustomFieldConfig findProjectConfig()
  {
    return getProjectConfig().getCustomFieldConfig();
  }

  private IProjectCustomFieldConfig getProjectConfig()
  {
    return ICustomFieldConfigManager.instance()
            .getProjectDataModelFor(project);
  }

  private void open(ICustomFieldConfig config)
  {
    try
    {
      var openEditor = IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), (IFile) config.getResource());
      // Selection is queued with execAsync rather than run at once, so it happens in a later UI
      // cycle after the editor was opened.
      SwtRunnable.execAsync(() -> selectCustomField(openEditor));
    }
    catch (PartInitException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private void selectCustomField(IEditorPart openEditor)
  {
    try
    {
      var provider = openEditor.getAdapter(ITreeContentProvider.class);
      if (provider == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. No tree content provider found");
        return;
      }
      var item = getItem(provider);
      if (item == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. Item not found");
        return;
      }
      // the editor's selection method is not part of a public API, so it is called reflectively
      var method = openEditor.getClass().getMethod("openSelectedTreeItemInEditor", ISelection.class, boolean.class);
      if (method == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. Method openSelectedTreeItemInEditor not found");
        return;
      }
      var selection = new StructuredSelection(item);
      method.invoke(openEditor, selection, false);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not selected custom field in YamlEditor", ex);
    }
  }

  private Object getItem(ITreeContentProvider provider)
  {
    var root = getRoot(provider);
    var kind = root.flatMap(rootNode -> getKind(provider, rootNode));
    var field = kind.flatMap(kindNode -> getField(provider, kindNode));
    // Falls back from the field node to the kind node to the root, so the deepest match is
    // selected, e.g. an unknown field name still selects the tasks node; null comes back only when
    // there is no single root.
    return field.or(() -> kind)
    .or(() -> root)
    .orElse(null);
  }

  private Optional<Object> getRoot(ITreeContentProvider provider)
  {
    var elements = provider.getElements(null);
    // A tree with zero or several top-level elements has no single root, so nothing is searched.
    if (elements.length != 1)
    {
      return Optional.empty();
    }
    return Optional.of(elements[0]);
  }

  private Optional<Object> getKind(ITreeContentProvider provider, Object root)
  {
    for (var child : provider.getChildren(root)) 
    {
      // Matching is by text: the child's upper-cased toString must contain the enum name, e.g. a
      // node shown as "Tasks" matches TASKS, and the first match wins.
      if (child.toString().toUpperCase().contains(kind.toString()))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }

  private Optional<Object> getField(ITreeContentProvider provider, Object kindNode)
  {
    for (var child : provider.getChildren(kindNode))
    {
      // The name is matched as a case-sensitive substring, so a field "due" also matches a node
      // for "dueDate" if that node comes first.
      if (child.toString().contains(name))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }
}
