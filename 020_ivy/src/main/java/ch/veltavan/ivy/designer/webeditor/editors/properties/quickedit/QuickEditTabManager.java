/*
 * Chooses which quick-edit tab descriptor the property sheet shows for the element selected in a
 * web editor. selectionChanged resolves the element's tag through taglib metadata and its
 * "quick-edit-tab" trait. Tags with that trait get a descriptor cached per tag QName in the
 * project's sections registry, embedded components without it get an attribute-group descriptor,
 * and other elements get a lazily built null descriptor. The last element, tag entity and tag
 * QName are kept in fields so repeated selections skip lookups. Instances come from
 * acquireInstance and must call releaseInstance before dispose clears the registry reference.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.PropertyPageDescriptorQuery;
import ch.veltavan.ivy.designer.webeditor.editors.properties.WebEditorTabbedPropertySheetPage;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryContextFactory;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryFactory;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.pagedesigner.editors.properties.quickedittabsections.QuickEditTabSections;
import org.eclipse.jst.pagedesigner.properties.DesignerPropertyTool;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

/**
 * Manager for quick edit tab. This class is responsible to collect the quick tab group and returns on him a instance
 * of {@link QuickEditTabSectionsDescriptor} to give by him the quick tab group for one or more tag selected in editor.
 */
@SuppressWarnings("restriction")
public final class QuickEditTabManager
{

  /**
   * Registry obtained for the page's project; holds descriptors by tag QName across selections.
   */
  private QuickEditTabSectionsManager fGroupsManager;
  private QuickEditTabSections fQuickEditTabSections;
  /**
   * Entity of the last element whose tag URI resolved; getTagId and createQuickEditTabGroup read
   * it, so it must already be set for the current element.
   */
  private Entity fTagEntity;
  /**
   * QName whose descriptor is current; it is reset to null after a non-embedded selection without
   * metadata, which forces the next lookup.
   */
  private QName fLastTagID;
  private QuickEditTabSectionsDescriptor fLastQuickEditTabGroup;
  private QuickEditTabSectionsDescriptor fNullQuickEditTabGroup;
  /**
   * Element of the previous selection; an equal element reuses the cached sections without another
   * metadata query.
   */
  private Element fLastElement;
  /**
   * Last descriptor built by createQuickEditTabGroup, kept so dispose can dispose it.
   */
  private QuickEditTabSectionsDescriptor fQuickEditTabSectionsDescriptor;

  private QuickEditTabSectionsManager getRegistry()
  {
    return fGroupsManager;
  }

  /**
   * Returns an instance of the {@link QuickEditTabManager}
   *
   * @return quick edit tab manager.
   */
  public static synchronized QuickEditTabManager acquireInstance(WebEditorTabbedPropertySheetPage page)
  {
    // Null when no structured-document context exists at offset 0; it is passed on unchecked.
    IProject project = getProject(page);
    // A new manager on every call; only the sections registry behind it is shared per project.
    QuickEditTabManager instance = new QuickEditTabManager();
    instance.fGroupsManager = QuickEditTabSectionsManager.acquireInstance(project);
    return instance;
  }

  /**
   * Release an instance of the {@link QuickEditTabManager}
   */
  public synchronized void releaseInstance()
  {
    // Must run before dispose, which nulls fGroupsManager.
    fGroupsManager.releaseInstance();
  }

  /**
   * Initialize the instance of {@link QuickEditTabManager}.
   */
  private QuickEditTabManager()
  {
  }

  /**
   * Returns the resolved project.
   */
  private static IProject getProject(WebEditorTabbedPropertySheetPage page)
  {
    IProject proj = null;
    // Casts the page's editor to WebEditor, so the page must belong to one.
    IDocument doc = ((WebEditor) page.getEditor()).getSourceEditor().getDocument();
    IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(doc, 0);
    if (context != null)
    {
      proj = IStructuredDocumentContextResolverFactory.INSTANCE.getWorkspaceContextResolver(context).getProject();
    }
    return proj;
  }

  /**
   * Selection has changed event for this manager. This methods analyze the given {@link ISelection} and update the quick edit
   * tab sections descriptors by changed selection.
   */
  public boolean selectionChanged(IWorkbenchPart part, ISelection selection)
  {
    boolean hasChanged = false;
    QuickEditTabSections qets = getQuickTabSectionsMetaData(part, selection);
    // No quick-edit trait or no selected element: fall back to the embedded-component descriptor
    // or the null descriptor.
    if (qets == null)
    {
      fQuickEditTabSections = qets;
      final Element focusedElement = DesignerPropertyTool.getElement(part, selection);
      if(!XMLNamespaceURI.isEmbeddedComponent(focusedElement)) {
        hasChanged = (fQuickEditTabSections != null);
        fLastQuickEditTabGroup = getNullQuickEditTab();
        fLastTagID = null;
      }else {
        QName tagId = new QName(focusedElement.getNamespaceURI(), focusedElement.getLocalName());
        // The same embedded tag keeps its descriptor; embedded descriptors are neither registered
        // nor given calculateSections.
        if(!tagId.equals(fLastTagID)) {
          fLastQuickEditTabGroup = getQuickTabForEmbeddedComponent(focusedElement, part);
          fLastTagID = tagId;
        }
      }
    }
    else
    {
      QName tagId = getTagId();
      // Selecting a second element of the same tag resolves new metadata for it, but its QName
      // equals fLastTagID, so the current descriptor stays without a registry lookup.
      if (fLastTagID == null || !fLastTagID.equals(tagId))
      {
        fQuickEditTabSections = qets;
        QuickEditTabSectionsDescriptor group = getRegistry().getQuickEditTabSectionsFor(tagId);
          // the tab group is not cached
          if (group == null)
          {
            // create a new tab group
            group = createQuickEditTabGroup(tagId, fQuickEditTabSections);
            if (group != null)
            {
              // Sections are computed once, before caching, so later registry hits reuse them.
              group.calculateSections();
              getRegistry().addQuickEditTabGroupDescriptor(group);
            }
          }
          fLastQuickEditTabGroup = group;
        fLastTagID = tagId;
      }
    }
    return hasChanged;
  }

  /**
   * Returns null without a metadata query (the part is not a file-backed WebEditor), the null
   * descriptor when the taglib has no entity for the tag, and otherwise an attribute-group
   * descriptor.
   */
  private QuickEditTabSectionsDescriptor getQuickTabForEmbeddedComponent(Element node, IWorkbenchPart part) {
    ITaglibDomainMetaDataQuery query = getQuery(part);
    if (query != null)
    {
      Entity tagEntity = query.getQueryHelper().getEntity(node.getNamespaceURI(), node.getLocalName());
      if(tagEntity == null) {
        return getNullQuickEditTab();
      }
      List<String> attrs = PropertyPageDescriptorQuery.getInstance(node).getAllAttributes();
      if(XMLNamespaceURI.isIvyComponent(node)) {
        // Ivy components drop attributes named like start-method parameters, e.g. attrs [value,
        // id, p1] with params {p1} become [value, id].
        Set<String> params = LogicTreeDataUtils.getAllStartMethodParameters(node);
        attrs = attrs.stream().filter(attr -> !params.contains(attr)).collect(Collectors.toList());
      }
      return new EmbeddedQuickEditTabSectionsDescriptor(tagEntity, attrs);
    }
    return null;
  }

  /**
   * Return the current tab group of this descriptor.
   * 
   * @return the group
   */
  public QuickEditTabSectionsDescriptor getCurrentTabGroupDescriptor()
  {
    return fLastQuickEditTabGroup;
  }

  /**
   * Returns the current QuickEditTabSections by a the {@link IWorkbenchPart} and {@link ISelection}.
   */
  private QuickEditTabSections getQuickTabSectionsMetaData(IWorkbenchPart part, ISelection selection)
  {
    final Element node = DesignerPropertyTool.getElement(part, selection);
    if (node == null)
    {
      return null;
    }
    // Compares by equals, not identity; an equal element returns the previously resolved sections,
    // including a cached null.
    if (Objects.equals(fLastElement, node) == false)
    {
        fLastElement = node;
      fQuickEditTabSections = null;
      // Null when the part is not a file-backed WebEditor or no taglib resolver applies, leaving
      // the sections null.
      String uri = getTagURIForNodeName(part, node);
      if (uri != null)
      {
        ITaglibDomainMetaDataQuery query = getQuery(part);
        if (query != null)
        {
          fTagEntity = query.getQueryHelper().getEntity(uri, node.getLocalName());
          if (fTagEntity != null)
          {
            // The "quick-edit-tab" trait carries the tab sections as its value; a missing trait
            // leaves the sections null.
            Trait pds = query.findTrait(fTagEntity, "quick-edit-tab");
            if (pds != null)
            {
              fQuickEditTabSections = (QuickEditTabSections) pds.getValue();
            }
          }
        }
      }
    }
    return fQuickEditTabSections;
  }

  /**
   * Create a new instance of {@link QuickEditTabSectionsDescriptor} for the given {@link QName}.
   */
  private QuickEditTabSectionsDescriptor createQuickEditTabGroup(QName tagId, QuickEditTabSections tabSections)
  {
    fQuickEditTabSectionsDescriptor = new QuickEditTabSectionsDescriptor(fTagEntity, tagId, tabSections);
    return fQuickEditTabSectionsDescriptor;
  }

  /**
   * Return a {@link QName} constructed of the current {@link Entity} information.
   * 
   * @return qname
   */
  private QName getTagId()
  {
    // The model id becomes the namespace and the entity id the local part, giving the key used for
    // the registry cache.
    return new QName(fTagEntity.getModel().getId(), fTagEntity.getId());
  }

  /**
   * Dispose all resources of this manager.
   */
  public void dispose() {
    fLastQuickEditTabGroup = null;
    fLastElement = null;
    fLastTagID = null;
    fNullQuickEditTabGroup = null;
    fQuickEditTabSections = null;
    fGroupsManager = null;
    // Only the most recently created descriptor is disposed here; descriptors cached in the
    // registry are left alone.
    if(fQuickEditTabSectionsDescriptor != null) {
      fQuickEditTabSectionsDescriptor.dispose();
      fQuickEditTabSectionsDescriptor = null;
    }
  }
  
  /**
   * Returns the URI for the tag node name.
   */
  private String getTagURIForNodeName(IWorkbenchPart part, Element node)
  {
    WebEditor webEditor = null;
    if (part instanceof WebEditor)
    {
      webEditor = (WebEditor)part;
    }
    if (webEditor == null)
    {
      return null;
    }
    if (webEditor.getEditorInput() instanceof FileEditorInput)
    {
      IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(
          webEditor.getSourceEditor().getDocument(), node);
      if (context != null)
      {
        ITaglibContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE
            .getTaglibContextResolver(context);
        if (resolver != null)
        {
          return resolver.getTagURIForNodeName(node);
        }
      }
    }
    return null;
  }

  /**
   * Returns a metadata query for the given {@link IWorkbenchPart}.
   */
  private ITaglibDomainMetaDataQuery getQuery(IWorkbenchPart part)
  {
    WebEditor editor = null;
    if (part instanceof WebEditor)
    {
      editor = (WebEditor)part;
    }
    if (editor == null)
    {
      return null;
    }
    if (editor.getEditorInput() instanceof FileEditorInput)
    {
      FileEditorInput input = (FileEditorInput) editor.getEditorInput();
      // Builds a taglib-domain metadata context from the editor's file on every call; nothing is
      // cached here.
      IMetaDataDomainContext mdContext = MetaDataQueryContextFactory.getInstance()
          .createTaglibDomainModelContext(input.getFile());
      return (ITaglibDomainMetaDataQuery) MetaDataQueryFactory.getInstance().createQuery(mdContext);
    }
    return null;
  }

  /**
   * Returns the {@link NullQuickEditTabGroupDescriptor}.
   */
  private QuickEditTabSectionsDescriptor getNullQuickEditTab()
  {
    // Built lazily, with sections calculated once per manager; dispose resets it so the next call
    // rebuilds it.
    if (fNullQuickEditTabGroup == null)
    {
      fNullQuickEditTabGroup = new NullQuickEditTabGroupDescriptor();
      fNullQuickEditTabGroup.calculateSections();
    }
    return fNullQuickEditTabGroup;
  }
}
