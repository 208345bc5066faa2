/*
 * Reference to the view file of an HTML user dialog, keyed by the dialog id. The dialog is cached
 * in a transient field and reloaded from the project's user dialog manager when it is missing or
 * not synchron. Forward USER_DIALOG references come from reading the view's DOM: the local name of
 * each element in the component namespace is taken as a dialog id and passed to
 * ReferenceUtil.addUserDialogReference. The inverse reference is the reference of the dialog
 * itself.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.reference.base.internal.AbstractResourceReference;
import ch.veltavan.ivy.reference.base.internal.ReferenceUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlDialogViewReference extends AbstractResourceReference
{

  private static final ReferenceKind REFERENCE_KIND = ReferenceKind.HTML_DIALOG_VIEW;
  private static final long serialVersionUID = -3399472444224887669L;

  private transient IProjectUserDialog htmlDialog;

  private HtmlDialogViewReference(String id, String name, ProjectReference projectReference, IResource file, String namespace)
  {
    super(id, name, projectReference, file, namespace);
  }

  public static HtmlDialogViewReference create(ProjectReference projectReference, IProjectUserDialog userDialog)
  {
    String id = userDialog.getId();

    HtmlDialogViewReference reference = (HtmlDialogViewReference) projectReference.getProjectReferenceManager()
      .getReference(REFERENCE_KIND, id);
    if (reference == null)
    {
      // Example: a dialog whose simple name is "Order" gets the name "Order View". The resource is
      // the dialog's view file, not the dialog.
      String name = userDialog.getSimpleName() + " View";
      String namespace = userDialog.getNamespace();
      IFile file = userDialog.getViewFile();
      reference = new HtmlDialogViewReference(id, name, projectReference, file, namespace);
      reference.htmlDialog = userDialog;
      projectReference.getProjectReferenceManager().addReference(reference);
    }
    return reference;
  }

  @Override
  public ReferenceKind getKind()
  {
    return REFERENCE_KIND;
  }

  @Override
  public IProjectUserDialog getValue() throws ReferenceException
  {
    // Reloads when the field is null, which is also the case after deserialization because it is
    // transient, or when the cached dialog is not synchron. Load errors are wrapped in a
    // ReferenceException.
    if (htmlDialog == null || !htmlDialog.isSynchron())
    {
      try
      {
        htmlDialog = IProjectUserDialogManager.of(getIvyProject().project()).getUserDialog(getId());
      }
      catch (ResourceDataModelException ex)
      {
        throw new ReferenceException("Could not load html dialog with id " + getId(), ex);
      }
    }
    return htmlDialog;
  }

  @Override
  protected void addReferences(List<AbstractReference> referencesList, ReferenceKind kind) throws ReferenceException
  {
    // Only USER_DIALOG is handled; any other kind adds nothing to the list.
    switch (kind)
    {
      case USER_DIALOG:
        List<String> userDialogReferenceIds = getUserDialogReferences();
        for (String userDialogId : userDialogReferenceIds)
        {
          // addUserDialogReference skips empty or unknown ids, so element names that are not
          // dialog ids add nothing.
          ReferenceUtil.addUserDialogReference(referencesList, userDialogId, getIvyProject());
        }
        break;
      default:
        break;
    }
  }

  private static final String IVY_COMPONENT_NAMESPACE = "http://veltavan.ch/jsf/component";

  /**
   * Returns a list of all references of other user dialogs.
   */
  private List<String> getUserDialogReferences() throws ReferenceException
  {
    ArrayList<String> result = new ArrayList<>();    
    IFile file = getValue().getViewFile();
    // Read before the try so that the failure message can name the file.
    String fileName = file.getName();
    IStructuredModel model = null;
    try
    {
      //get model
      model = StructuredModelManager.getModelManager().getModelForRead(file);
      IStructuredDocument structuredDoc = model.getStructuredDocument();
      IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(structuredDoc, -1);
      IDOMContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getDOMContextResolver(context);
      Document document = resolver.getDOMDocument();
      // The "*" wildcard matches every local name in that namespace. Example: an element Foo in
      // that namespace adds "Foo", and a tag used twice yields its name twice.
      NodeList nodeList = document.getElementsByTagNameNS(IVY_COMPONENT_NAMESPACE, "*");

      for (int i=0; i<nodeList.getLength(); i++) 
      {
        Node node = nodeList.item(i);
        if(node.getNodeType() == Node.ELEMENT_NODE ) 
        {        
          result.add(node.getLocalName());
        }
      }
      return result;
    }
    catch(Exception e)
    {
      throw new ReferenceException("Parsing of HTML Dialog View '"+fileName+"' failed", e);
    }
    finally
    {
      if(model != null)
      {
        // Balances getModelForRead; it is skipped when no model was obtained.
        model.releaseFromRead();
      }
    }
  }


  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The inverse side is the reference of the dialog this view belongs to. It is taken from
    // getValue, so it may reload the dialog first.
    inverseReferencesList.add(UserDialogReference.create(getProjectReference(), getValue()));
  }

  @Override
  public String getDefaultEditorId()
  {
    return "org.eclipse.jst.pagedesigner.PageDesignerEditor";
  }

}
