/*
 * Offers tag-name completions when the node being typed lies in the ivy component namespace or in
 * a JSF composite namespace. It asks the content model manager for the grammars bound to that
 * namespace in the current document. It then adds one completion item for each element that each
 * grammar declares, prefixed the way the parent element maps that namespace. Other namespaces get
 * nothing from this participant.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import java.util.Collection;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMElement;
import org.eclipse.lemminx.extensions.contentmodel.model.CMDocument;
import org.eclipse.lemminx.extensions.contentmodel.model.CMElementDeclaration;
import org.eclipse.lemminx.extensions.contentmodel.model.ContentModelManager;
import org.eclipse.lemminx.extensions.contentmodel.participants.completion.ContentModelElementCompletionItem;
import org.eclipse.lemminx.extensions.contentmodel.utils.XMLGenerator;
import org.eclipse.lemminx.services.extensions.completion.CompletionParticipantAdapter;
import org.eclipse.lemminx.services.extensions.completion.ICompletionRequest;
import org.eclipse.lemminx.services.extensions.completion.ICompletionResponse;
import org.eclipse.lemminx.uriresolver.CacheResourceDownloadingException;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Tag completion for ivy components and jsf composite components.
 */
public class ComponentCompletionParticipant extends CompletionParticipantAdapter
{

  @Override
  public void onTagOpen(ICompletionRequest request, ICompletionResponse response, CancelChecker cancelChecker) throws Exception
  {
    // If a grammar is still being downloaded, the exception ends this completion silently and
    // keeps the items already added.
    try
    {
      String namespaceUri = request.getNode().getNamespaceURI();

      // Unqualified nodes have a null namespace; both checks return false for null, so such tags
      // are ignored.
      if (!ComponentUtil.isIvyComponentNamepace(namespaceUri)
              && !ComponentUtil.isJsfComponentNamepace(namespaceUri))
      {
        return;
      }

      DOMDocument document = request.getXMLDocument();
      DOMElement parentElement = request.getParentElement();
      ContentModelManager contentModelManager = request.getComponent(ContentModelManager.class);

      Collection<CMDocument> cmRootDocuments = contentModelManager.findCMDocument(document, namespaceUri);
      for (CMDocument cmDocument : cmRootDocuments)
      {
        Collection<CMElementDeclaration> possibleElements = cmDocument.getElements();
        XMLGenerator generator = request.getXMLGenerator();

        for (CMElementDeclaration child : possibleElements)
        {
          // Every declared element is offered whatever the cursor's parent is, so nothing is
          // filtered by allowed children here.
          addTagCompletionItem(child, parentElement, request, response, generator);
        }
      }
    }
    catch (CacheResourceDownloadingException e)
    {
    }
  }

  private static void addTagCompletionItem(CMElementDeclaration elementDeclaration, DOMElement parentElement,
          ICompletionRequest request, ICompletionResponse response, XMLGenerator generator)
  {
    // With no parent element there is no prefix mapping to look up, so a null prefix goes to
    // getName.
    String prefix = null;
    if (parentElement != null)
    {
      prefix = parentElement.getPrefix(elementDeclaration.getNamespace());
    }
    String tagName = elementDeclaration.getName(prefix);
    ContentModelElementCompletionItem item = new ContentModelElementCompletionItem(tagName, elementDeclaration,
            generator, request);
    response.addCompletionItem(item, true);
  }

}
