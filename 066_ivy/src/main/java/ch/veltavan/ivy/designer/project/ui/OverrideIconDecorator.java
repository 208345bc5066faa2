package ch.veltavan.ivy.designer.project.ui;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconDescriptorFactory;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Decorates processes and HTML dialogs with overlay icons showing whether they
 * override or are overridden by another component.
 */
@SuppressWarnings({"restriction"})
public class OverrideIconDecorator extends BaseLabelProvider implements ILightweightLabelDecorator {

  private final Set<IResource> registeredResources = ConcurrentHashMap.newKeySet();
  private final List<IResourceDataModelListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * We need to subscribe to all override changes in all Ivy projects in the Workspace
   * in order to update accordingly the corresponding decorator icons of the changed
   * Ivy resources
   */
  public OverrideIconDecorator() {
    // Any override definition change in any project re-decorates the resources on both sides of
    // that project's overrides.
    addOverrideListener(this::overridesChanged);
  }

  @Override
  public void dispose() {
    IOverrideManager overrideManager = getOverrideManager();
    listeners.forEach(overrideManager::removeResourceDataModelListener);
    listeners.clear();
    registeredResources.clear();
    super.dispose();
  }

  @Override
  public void decorate(Object obj, IDecoration decoration) {
    // Resources are decorated directly and adaptables through their resource adapter. All other
    // objects get no overlay.
    if (obj instanceof IResource) {
      decorateResource((IResource)obj, decoration);
    }
    else if (obj instanceof IAdaptable) {
      IResource resource = ((IAdaptable)obj).getAdapter(IResource.class);
      if (resource != null) {
        decorateResource(resource, decoration);
      }
    }
  }

  /**
   * Decorated the given resource with the necessary overlay image icons regarding
   * the current override state of the specified resource
   *
   * @param res the resource that may represent an overridable asset
   * @param decoration the decoration interface  responsible for adding overlays to the assigned label
   */
  private void decorateResource(IResource res, IDecoration decoration) {
    // Resources that no longer exist get no overlay and cause no override lookup.
    if (!res.exists()) {
      return;
    }

    try {
      // Process files are recognised by the case-sensitive ".p.json" suffix.
      if (Strings.CS.endsWith(res.getName(), ".p.json")) {
        addDecorators(decoration, res, getSubProcessId(res), OverrideType.PROCESS);
      }
      else if (UserDialogUtil.isHtmlDialog(res)) {
        addDecorators(decoration, res, getHtmlDialogId(res).getRawId(), OverrideType.HTML_DIALOG);
      }
    }
    catch (ResourceDataModelException ex) {
      // decorate cannot throw checked exceptions, so data model failures are rethrown unchecked.
      throw new IvyRuntimeException("Failed decorating labels with override decoration", ex);
    }
  }

  private void addDecorators(IDecoration decoration, IResource resource, String resourceId, OverrideType type)
          throws ResourceDataModelException {

    IProjectOverrideManager overrideManager = getProjectOverrideManager(resource);
    // Overriding takes precedence, so a resource that both overrides and is overridden shows only
    // the overriding icon.
    if (overrideManager.isOverriding(resourceId, type)) {
      ImageDescriptor imageDescriptor = (ImageDescriptor) IconDescriptorFactory.SINGLETON.getOverriding();
      decorateResource(decoration, resource, imageDescriptor);
    }
    else if (overrideManager.isOverridden(resourceId, type, ProcessModelVersionRelation.DEPENDENT)) {
      ImageDescriptor imageDescriptor = (ImageDescriptor) IconDescriptorFactory.SINGLETON.getOverridden();
      decorateResource(decoration, resource, imageDescriptor);
    }
  }

  /**
   * Decorates the label with the override overlay given resource, that is assigned to the current decoration
   *
   * @param decoration the decoration interface shipped by the callback method responsible for adding overlays to the assigned label
   * @param resource the resource assigned to the current decoration
   * @param imageDescriptor the image icon indicating the type of override, e.g. overriding or overridden icon
   */
  protected void decorateResource(IDecoration decoration, IResource resource,
          ImageDescriptor imageDescriptor) {

    decoration.addOverlay(imageDescriptor);
    // Adds, once per resource, a listener that re-decorates this resource on any later override
    // definition change.
    registerListener(resource);
  }

  private static String getSubProcessId(IResource res) {
    // The id is the path below the project's "processes" folder without the suffix, e.g.
    // processes/a/B.p.json gives "a/B".
    IPath processesDir = getRelativeParentFolder(res, "processes");

    IPath resourcePath = res.getProjectRelativePath().makeRelativeTo(processesDir);

    return Strings.CS.removeEnd(resourcePath.toString(), ".p.json");
  }

  private static UserDialogId getHtmlDialogId(IResource res) {
    // Relative to the project's "src_hd" folder, e.g. src_hd/a/B/B.html gives a/B/B.html.
    IPath hdDir = getRelativeParentFolder(res, "src_hd");

    // relative path to hd root, also contains file extension
    IPath resourcePath = res.getProjectRelativePath().makeRelativeTo(hdDir);
    return UserDialogId.create(resourcePath);
  }

  private void overridesChanged(IResourceDataModelEvent evt) {
    // Only CHANGED events trigger a refresh; all other kinds are ignored.
    if (evt.getKind() != IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED) {
      return;
    }

    try {
      IProjectOverrideManager projectOverrideManager = getProjectOverrideManager(evt.getDataModelResource());
      Set<ComponentOverride> overrides = projectOverrideManager.getOverrideDefinitions().getOverrides();
      // Refreshes the resources of every override in that project, not just the changed one.
      refreshDecorators(getOverrideResources(overrides));
    }
    catch (Exception ex) {
      throw new IvyRuntimeException("Failed to get OverrideDefinitions to re-decorate override icons", ex);
    }
  }

  /**
   * It notifies the {@link IDecoratorManager} to update decorations iff the update is needed.
   * See {@link IDecoratorManager#prepareDecoration(Object, String)} for more details.
   *
   * @param resources which need to be updated
   */
  protected void refreshDecorators(IResource... resources) {
    IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
    Stream.of(resources).forEach(res -> decoratorManager.prepareDecoration(res, "!force!"));
  }

  private static IResource[] getOverrideResources(Set<ComponentOverride> overrides) throws Exception {
    List<IResource> resourcesToUpdate = new ArrayList<>();
    for (ComponentOverride override : overrides) {
      if (override.type() == OverrideType.PROCESS) {
        resourcesToUpdate.addAll(getProcessResources(override));
      }
      else if (override.type() == OverrideType.HTML_DIALOG) {
        resourcesToUpdate.addAll(getHtmlDialogResources(override));
      }
    }

    // With no overrides this is an empty array, and the refresh then does nothing.
    return resourcesToUpdate.toArray(n -> new IResource[n]);
  }

  private static List<IResource> getProcessResources(ComponentOverride override) throws ResourceDataModelException {
    IProjectProcessManager projectProcessManager = IProjectProcessManager.of(IIvyProject.of(override.project()).project());
    // Either side may not be found, so null processes are dropped below.
    List<IProcess> processes = Arrays.asList(projectProcessManager.findProcessByPath(override.originalIdentifier()),
                                             projectProcessManager.findProcessByPath(override.replacementIdentifier()));

    return processes.stream().filter(Objects::nonNull).map(IResourceDataModel::getResource).collect(Collectors.toList());
  }

  private static List<IResource> getHtmlDialogResources(ComponentOverride override) throws ResourceDataModelException, CoreException {
    IProjectUserDialogManager projectUserDialogManager = IProjectUserDialogManager.of(IIvyProject.of(override.project()).project());
    List<String> htmlDialogIds = Arrays.asList(override.originalIdentifier(), override.replacementIdentifier());
    // A dialog resource is treated as a folder, so anything else fails with a ClassCastException.
    List<IFolder> htmlDialogResources = htmlDialogIds.stream().map(projectUserDialogManager::findUserDialog)
            .filter(Objects::nonNull)
            .map(dialog -> (IFolder) dialog.getResource())
            .collect(Collectors.toList());

    List<IResource> htmlDialogs = new ArrayList<>();
    // The folder's direct members are refreshed as well, so files listed under a dialog folder get
    // re-decorated. Deeper files are not included.
    for (IFolder dialog : htmlDialogResources) {
      htmlDialogs.addAll(Arrays.asList(dialog.members()));
      htmlDialogs.add(dialog);
    }
    return htmlDialogs;
  }

  private void registerListener(IResource resource) {
    if (!registeredResources.add(resource)) {
      return;
    }
    addOverrideListener(evt -> refreshDecorators(resource));
  }

  private void addOverrideListener(IResourceDataModelListener listener) {
    listeners.add(listener);
    getOverrideManager().addOverrideDefinitionListener(listener);
  }

  private static IProjectOverrideManager getProjectOverrideManager(IResource resource) throws ResourceDataModelException {
    // The per-project manager is looked up by the resource's project from the global override
    // manager.
    return getOverrideManager().getProjectOverrideManager(resource.getProject());
  }

  private static IOverrideManager getOverrideManager() {
    return DiCore.getGlobalInjector().getInstance(IOverrideManager.class);
  }

  private static IPath getRelativeParentFolder(IResource res, String parentDirectory) {
    return res.getProject().getFolder(parentDirectory).getProjectRelativePath();
  }

}
