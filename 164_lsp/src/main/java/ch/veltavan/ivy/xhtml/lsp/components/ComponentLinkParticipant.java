/*
 * Turns component tags in an xhtml document into document links that point at the component's view
 * file. findDocumentLinks walks every node depth first. Elements in the ivy component namespace
 * resolve by local name through the project's user dialog manager. Elements in a composite
 * namespace resolve to the matching xhtml file under the resources folder. The dialog manager is
 * looked up once per document path and kept in fields until a different document comes in.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.log.Logger;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.lemminx.commons.BadLocationException;
import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMElement;
import org.eclipse.lemminx.dom.DOMNode;
import org.eclipse.lemminx.services.extensions.IDocumentLinkParticipant;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ComponentLinkParticipant implements IDocumentLinkParticipant
{
  private static final Logger LOGGER = Logger.getLogger(ComponentLinkParticipant.class);
  /**
   * Together with userDialogManagerFile, this forms a one-entry cache reused across calls for the
   * same document.
   */
  private IProjectUserDialogManager userDialogManager;
  private String userDialogManagerFile;

  @Override
  public void findDocumentLinks(DOMDocument document, List<DocumentLink> links)
  {
    for (var root : document.getRoots())
    {
      findLinks(root, document, links);
    }
  }

  private void findLinks(DOMNode node, DOMDocument document, List<DocumentLink> links)
  {
    var namespaceURI = node.getNamespaceURI();
    if (ComponentUtil.isIvyComponentNamepace(namespaceURI))
    {
      addComponentLink(node, document, links, this::resolveIvyComponentPath);
    }
    if (ComponentUtil.isJsfComponentNamepace(namespaceURI))
    {
      addComponentLink(node, document, links, this::resolveJsfComponentPath);
    }

    // Recursion goes on into the children even after a link was added, so nested component tags
    // get their own links.
    for (var child : node.getChildren())
    {
      findLinks(child, document, links);
    }
  }

  private void addComponentLink(DOMNode node, DOMDocument document, List<DocumentLink> links, BiFunction<IProjectUserDialogManager, DOMElement, String> pathResolver)
  {
    if (node instanceof DOMElement element)
    {
      var manager = findUserDialogManager(document);
      if (manager == null)
      {
        return;
      }

      var path = pathResolver.apply(manager, element);
      if (path == null)
      {
        return;
      }
      var pathUri = Path.of(path).toUri();

      // The +1 skips the '<'; for "<ic:Button" starting at offset 10, the link spans offsets 11 to
      // 20 and covers the qualified name with its prefix.
      int offset = element.getStartTagOpenOffset() + 1;
      try
      {
        Position start = document.positionAt(offset);
        Position end = document.positionAt(offset + element.getNodeName().length());
        links.add(new DocumentLink(new Range(start, end), pathUri.toString()));
      }
      catch (BadLocationException ex)
      {
        LOGGER.warn("Could not create position for document link of " + element.getNodeName());
      }
    }
  }

  private String resolveIvyComponentPath(IProjectUserDialogManager manager, DOMElement element)
  {
    var component = manager.findUserDialog(element.getLocalName());
    if (component == null)
    {
      return null;
    }
    return Path.of(component.viewFile().uri()).toAbsolutePath().toString();
  }

  private String resolveJsfComponentPath(IProjectUserDialogManager manager, DOMElement element)
  {
    var componentDir = ComponentUtil.jsfComponentDirOfNamespace(element.getNamespaceURI());
    var file = ComponentUtil.jsfComponent(manager.project(), componentDir, element.getLocalName());
    // For a namespace ending in "forms" and a tag named "field", the target is the project's
    // webContent/resources/forms/field.xhtml.
    return Path.of(file.uri()).toAbsolutePath().toString();
  }

  private IProjectUserDialogManager findUserDialogManager(DOMDocument document)
  {
    var fileUrl = fileUrl(document);
    // The cache is rebuilt whenever the path differs. A lookup that found no manager leaves null,
    // so the same document is looked up again on the next call.
    if (userDialogManager == null || !Objects.equals(fileUrl, userDialogManagerFile))
    {
      userDialogManager = null;
      userDialogManagerFile = fileUrl;
      if (fileUrl == null)
      {
        return null;
      }

      XhtmlSelection selection = XhtmlSelection.of(XhtmlSelection.XhtmlContext.of(fileUrl));
      if (selection.userDialog().isPresent())
      {
        userDialogManager = selection.userDialog().get();
      }
    }
    return userDialogManager;
  }

  private String fileUrl(DOMDocument document)
  {
    try
    {
      // Converts a file URI to a platform path, the same conversion ComponentUriResolver applies;
      // a non-file or malformed URI falls back to the raw string.
      return Path.of(new URI(document.getDocumentURI())).toString();
    }
    catch (Exception ex)
    {
      return document.getDocumentURI();
    }
  }

}
