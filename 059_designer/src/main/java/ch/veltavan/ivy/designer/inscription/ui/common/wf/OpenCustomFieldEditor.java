/*
 * Opens the project's custom field configuration file in an Eclipse editor and then tries to
 * select the entry for one field in that editor's tree. The element type is turned into a Kind
 * once, in the constructor. open() uses the config that declares the field for that kind, or else
 * the project's own config. The editor is opened first, and the selection is queued through
 * SwtRunnable.execAsync. The selection walks the editor's tree from the root to the kind node to
 * the field node, then calls a selection method by reflection. A failure to open the editor is
 * thrown; a failure to select is only logged.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig.Kind;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.configuration.IProjectCustomFieldConfig;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName.ElementType;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Method;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenCustomFieldEditor
{
  /**
   * The logger belongs to the package of CustomFieldsModel, which is also this class's package.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(CustomFieldsModel.class);
  private final IProject project;
  private final String name;
  private final Kind kind;

  public OpenCustomFieldEditor(IProject project, ElementType type, String name)
  {
    this.project = project;
    this.name = name;
    // toKind throws IllegalArgumentException for any type other than START, TASK or CASE, so
    // construction fails for those types.
    this.kind = toKind(type);
  }

  public void open()
  {
    // orElse evaluates findProjectConfig() even when a declaring config is found. The project
    // config is only used when no config declares the field for this kind.
    ICustomFieldConfig config = findDeclaringConfig().orElse(findProjectConfig());
    open(config);
  }

  private Optional<ICustomFieldConfig> findDeclaringConfig()
  {
    return getProjectConfig().findCustomFieldConfigDeclaring(kind, name);
  }

  private static Kind toKind(ElementType type)
  {
    switch (type)
    {
      case START: return Kind.STARTS;
      case TASK: return Kind.TASKS;
      case CASE: return Kind.CASES;
      default:
        throw new IllegalArgumentException("Parameter type unkown "+type);
    }
  }

  private ICustomFieldConfig findProjectConfig()
  {
    return getProjectConfig().getCustomFieldConfig();
  }

  private IProjectCustomFieldConfig getProjectConfig()
  {
    return ICustomFieldConfigManager.instance().getProjectDataModelFor(project);
  }

  private void open(ICustomFieldConfig config)
  {
     try
     {
       // The config's resource is cast to IFile, so a resource that is not a file throws
       // ClassCastException, which is not caught here.
       IEditorPart openEditor = IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), (IFile) config.getResource());
       // The selection is queued instead of run inline, so it happens after openEditor has
       // returned the editor.
       SwtRunnable.execAsync(() -> selectCustomField(openEditor));
     }
     catch (PartInitException ex)
     {
       // The checked PartInitException is rethrown unchecked, so open() declares no exceptions.
       throw new IvyRuntimeException(ex);
     }
  }

  private void selectCustomField(IEditorPart openEditor)
  {
    try
    {
      // Without a tree content provider adapter there is no tree to search, so the method logs a
      // warning and selects nothing.
      ITreeContentProvider provider = openEditor.getAdapter(ITreeContentProvider.class);
      if (provider == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. No tree content provider found");
        return;
      }

      // item is null only when not even a single root was found.
      Object item = getItem(provider);
      if (item == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. Item not found");
        return;
      }

      // The method is looked up by name with the parameters (ISelection, boolean) on the editor's
      // runtime class, because it is not part of IEditorPart.
      Method method = openEditor.getClass().getMethod("openSelectedTreeItemInEditor", ISelection.class, boolean.class);
      if (method == null)
      {
        LOGGER.warn("Could not selected custom field in YamlEditor. Method openSelectedTreeItemInEditor not found");
        return;
      }
      StructuredSelection selection = new StructuredSelection(item);
      method.invoke(openEditor, selection, false);
    }
    catch (Exception ex) // catching reflection and casting exception
    {
      // Every failure in this method is logged and swallowed, so the editor stays open even when
      // nothing gets selected.
      LOGGER.warn("Could not selected custom field in YamlEditor", ex);
    }
  }

  private Object getItem(ITreeContentProvider provider)
  {
    Optional<Object> root = getRoot(provider);
    Optional<Object> kindItem = root.flatMap(rootNode -> getKind(provider, rootNode));
    Optional<Object> field = kindItem.flatMap(kindNode -> getField(provider, kindNode));
    // Returns the deepest node that was found. For example, if the kind node exists but none of
    // its children matches the name, the kind node is selected. If no kind node matches, the root
    // is selected.
    return field.or(() -> kindItem).or(() -> root).orElse(null);
  }

  private Optional<Object> getRoot(ITreeContentProvider provider)
  {
    Object[] elements = provider.getElements(null);
    // Only a tree with exactly one root is searched; zero roots or several roots give empty.
    if (elements.length != 1)
    {
      return Optional.empty();
    }
    return Optional.of(elements[0]);
  }

  private Optional<Object> getKind(ITreeContentProvider provider, Object root)
  {
    for(Object child : provider.getChildren(root))
    {
      // A child matches when its upper-cased text contains the kind's text, and the first match
      // wins. For example, a child that prints "tasks" matches a kind that prints "TASKS".
      if (child.toString().toUpperCase().contains(kind.toString()))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }

  private Optional<Object> getField(ITreeContentProvider provider, Object kindNode)
  {
    for(Object child : provider.getChildren(kindNode))
    {
      // This is a case-sensitive substring match, and the first match wins. A child listed earlier
      // whose text contains the name as part of a longer name is selected instead.
      if (child.toString().contains(name))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }
}
