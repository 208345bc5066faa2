/*
 * Supplies the JSF tooling with tags for user dialogs whose view files declare a
 * composite-component implementation, all under one namespace. The first lookup gathers the
 * project's accessible JSF dialogs, filters them by parsing each view file, builds the model and
 * caches one tag record keyed by the namespace. After start, a workspace listener passes each
 * post-change delta through a visitor into a change handler. Depending on the handler's flags, it
 * republishes the record or rebuilds the model from scratch and fires a change event. The map and
 * the model creator are shared between the lookup path and the listener.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.taglib.builder.CompositeComponentTagBuilder;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.AbstractFaceletTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.JSFResourceBasedTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.Listener;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.NodeList;

/**
 * Locator for composite components defined in the workspace
 */
public class IvyComponentTaglibLocator extends AbstractFaceletTaglibLocator
{
  /**
   * Factory class to instantiate this taglib locator.
   */
  public static class Factory implements FaceletLocatorExtension.TaglibLocatorFactory
  {
    @Override
    public AbstractFaceletTaglibLocator createLocator(IProject project)
    {
      // The plain Eclipse project is wrapped so that dialog lookups and dependency checks can work
      // on the Ivy project model.
      IIvyProject ivyProject = IIvyProject.of(project);
      return new IvyComponentTaglibLocator(ivyProject);
    }
  }

  static final String IVY_COMPONENT_NAMESPACE_URI = "http://veltavan.ch/jsf/component";
  private static final String LOCATOR_DESCRIPTION = "Ivy component taglib locator";
  private static final Logger LOGGER = Logger.getClassLogger(IvyComponentTaglibLocator.class);
  /**
   * The map holds at most one entry, keyed by the component namespace URI.
   */
  private final Map<String, IFaceletTagRecord> map = new HashMap<>();
  /**
   * This field is not final because a pom.xml change replaces it with a freshly filled creator.
   */
  private IvyComponentTagLibModelCreator modelCreator = new IvyComponentTagLibModelCreator();
  private final IIvyProject project;
  private IResourceChangeListener listener;

  public IvyComponentTaglibLocator(IIvyProject ivyProject)
  {
    super(IvyComponentTaglibLocator.class.getCanonicalName(), LOCATOR_DESCRIPTION);
    project = ivyProject;
  }

  /**
   * The model is built only while the map is empty; later calls return the cached record, which
   * the listener keeps up to date.
   */
  @Override
  protected Map<String, ? extends IFaceletTagRecord> doLocate(IProject context)
  {
    if (map.isEmpty())
    {
      modelCreator.appendComponentDialogs(getJsfComponents());
      updateMap(createTagRecord());
    }
    return map;
  }

  /**
   * Returns the record being replaced (null on the first call), so the change event can report
   * both old and new records.
   */
  private IFaceletTagRecord updateMap(IFaceletTagRecord newRecord)
  {
    IFaceletTagRecord oldValue = map.get(IVY_COMPONENT_NAMESPACE_URI);
    map.put(IVY_COMPONENT_NAMESPACE_URI, newRecord);
    return oldValue;
  }

  private JSFResourceBasedTagRecord createTagRecord()
  {
    // The descriptor carries no resource, so the record is tied only to the namespace and the
    // current tag list.
    IFaceletTagRecord.WorkspaceTagRecordDescriptor noResourceDescriptor = new IFaceletTagRecord.WorkspaceTagRecordDescriptor(null);
    return new JSFResourceBasedTagRecord(IVY_COMPONENT_NAMESPACE_URI, modelCreator.getTaglibTags(), noResourceDescriptor);
  }

  @Override
  public void start(IProject initialContext)
  {
    // The listener is registered before the base class starts, so changes made while locating are
    // already observed.
    listener = new HtmlDialogComponentChangeListener();
    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
    super.start(initialContext);
  }

  @Override
  public void stop()
  {
    // The null check covers a stop without a prior start.
    if (listener != null)
    {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    }
    super.stop();
  }

  private Set<IUserDialog> getJsfComponents()
  {
    Set<IUserDialog> jsfComponents = new HashSet<>();
    for (IUserDialog jsfDialog : getJsfDialogs())
    {
      // Only dialogs whose view file passes the composite-implementation check become tags; other
      // JSF dialogs are skipped.
      if (isComponentSource(jsfDialog.getViewFile()))
      {
        jsfComponents.add(jsfDialog);
      }
    }
    return jsfComponents;
  }

  /**
   * A file counts as a component source when it can be read and parsed and contains an
   * "implementation" element in either of the two composite namespaces. A null file or an
   * IOException while reading gives false.
   */
  public static boolean isComponentSource(IFile viewFile)
  {
    if (viewFile == null)
      return false;
    IDOMModel xmlModel = toModel(viewFile);
    if (xmlModel == null)
      return false;
    if (xmlModel.getDocument() == null)
      return false;

    IDOMDocument srcDocument = xmlModel.getDocument();
    if (!documentContainsImplementationElement(srcDocument, CompositeComponentTagBuilder.NS_JSF_COMPOSITE_JCP)
            && !documentContainsImplementationElement(srcDocument, CompositeComponentTagBuilder.NS_JSF_COMPOSITE))
    {
      return false;
    }
    return true;
  }

  private static IDOMModel toModel(IFile viewFile)
  {
    try
    {
      // The file text is parsed into a standalone DOM model instead of one obtained from a shared
      // model manager.
      DOMModelImpl model = new DOMModelImpl();
      BasicStructuredDocument doc = new BasicStructuredDocument();
      doc.setParser(new XMLSourceParser());
      doc.set(EclipseResourceUtil.getContentAsString(viewFile));
      model.setStructuredDocument(doc);
      return model;
    }
    catch (IOException ex)
    {
      return null;
    }
  }

  private static boolean documentContainsImplementationElement(IDOMDocument srcDocument, String namespace)
  {
    // The check is namespace-aware: an "implementation" element under any other namespace or
    // prefix does not count.
    NodeList elements = srcDocument.getElementsByTagNameNS(namespace, "implementation");
    if (elements.getLength() > 0) {
      return true;
    }
    return false;
  }

  private Set<IUserDialog> getJsfDialogs()
  {
    Set<IUserDialog> jsfDialogs = new HashSet<>();
    for (IUserDialog dialog : getAllAccessibleDialogs())
    {
      if (dialog.isJsf())
      {
        jsfDialogs.add(dialog);
      }
    }
    return jsfDialogs;
  }

  /**
   * If the dialog data cannot be read, an empty set is returned, so the locator publishes a taglib
   * with no tags instead of failing.
   */
  private Set<IUserDialog> getAllAccessibleDialogs()
  {
    try
    {
      return IProjectUserDialogManager.of(project.project()).findAllUserDialogs();
    }
    catch (ResourceDataModelException ex)
    {
      return Collections.emptySet();
    }
  }

  class HtmlDialogComponentChangeListener implements IResourceChangeListener
  {

    @Override
    public void resourceChanged(final IResourceChangeEvent event)
    {
      // Only POST_CHANGE events are handled, so the delta reflects the finished workspace change.
      if (event.getType() != IResourceChangeEvent.POST_CHANGE)
      {
        return;
      }
      try
      {
        // A new handler per event collects the modified and pomModified flags while the visitor
        // walks the delta.
        DialogViewResourceChangeHandler changeHandler = new DialogViewResourceChangeHandler(modelCreator, project);
        event.getDelta().accept(new IvyComponentVisitor(changeHandler));
        if (changeHandler.modified)
        {
          fireTaglibChanged();
        }
        // When both flags are set, a change event is fired for the edit and then another after the
        // full rebuild.
        if (changeHandler.pomModified)
        {
          fireDependenciesChanged();
        }
      }
      catch (CoreException ex)
      {
        LOGGER.warn("Failed to monitor Ivy Html Component Taglib changes", ex);
      }
    }

    /**
     * A pom change can alter which dependent projects' dialogs are visible, so the model is
     * rebuilt from all accessible dialogs instead of being patched.
     */
    private void fireDependenciesChanged()
    {
      modelCreator = new IvyComponentTagLibModelCreator();
      modelCreator.appendComponentDialogs(getJsfComponents());
      fireTaglibChanged();
    }

    /**
     * Publishes a new record built on the current creator's tag list and notifies listeners with
     * the old and new records.
     */
    private void fireTaglibChanged()
    {
      JSFResourceBasedTagRecord newRecord = createTagRecord();
      IFaceletTagRecord oldRecord = updateMap(newRecord);
      Listener.TaglibChangedEvent libChange = new Listener.TaglibChangedEvent(IvyComponentTaglibLocator.this,
              oldRecord, newRecord, Listener.TaglibChangedEvent.CHANGE_TYPE.CHANGED);
      fireChangeEvent(libChange);
    }
  }
}
