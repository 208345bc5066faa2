// Stand-in for org.eclipse.lemminx.services.XMLLanguageService of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.eclipse.lemminx.dom.DOMAttr;
import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMElement;
import org.eclipse.lemminx.dom.DOMNode;
import org.eclipse.lemminx.extensions.contentmodel.model.ContentModelManager;
import org.eclipse.lemminx.extensions.contentmodel.settings.XMLValidationSettings;
import org.eclipse.lemminx.extensions.contentmodel.utils.XMLGenerator;
import org.eclipse.lemminx.services.extensions.IDocumentLifecycleParticipant;
import org.eclipse.lemminx.services.extensions.IDocumentLinkParticipant;
import org.eclipse.lemminx.services.extensions.IXMLExtension;
import org.eclipse.lemminx.services.extensions.XMLExtensionsRegistry;
import org.eclipse.lemminx.services.extensions.completion.ICompletionParticipant;
import org.eclipse.lemminx.services.extensions.completion.ICompletionRequest;
import org.eclipse.lemminx.services.extensions.completion.ICompletionResponse;
import org.eclipse.lemminx.services.extensions.diagnostics.IDiagnosticsParticipant;
import org.eclipse.lemminx.services.extensions.hover.IHoverParticipant;
import org.eclipse.lemminx.services.extensions.hover.IHoverRequest;
import org.eclipse.lemminx.utils.MarkupContentFactory;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * The XML language service: loads the extensions (those found by {@link ServiceLoader} and those registered) and
 * asks their participants for completion, hover, links and diagnostics.
 */
public class XMLLanguageService extends XMLExtensionsRegistry
{
  private final List<IXMLExtension> extensions = new ArrayList<>();
  private final XMLGenerator generator = new XMLGenerator();
  private volatile boolean initialized;
  private InitializeParams params;

  public XMLLanguageService()
  {
    registerComponent(ContentModelManager.class, new ContentModelManager(getResolverExtensionManager()));
  }

  public void setInitializeParams(InitializeParams params)
  {
    this.params = params;
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  /** Starts the extensions that the thread context class loader finds, once. */
  public synchronized void initializeIfNeeded()
  {
    if (initialized)
    {
      return;
    }
    initialized = true;
    for (IXMLExtension extension : ServiceLoader.load(IXMLExtension.class))
    {
      registerExtension(extension);
    }
  }

  public synchronized void registerExtension(IXMLExtension extension)
  {
    extensions.add(extension);
    extension.start(params, this);
  }

  public synchronized void dispose()
  {
    extensions.forEach(extension -> extension.stop(this));
    extensions.clear();
  }

  public void didOpen(DOMDocument document)
  {
    getDocumentLifecycleParticipants().forEach(participant -> participant.didOpen(document));
  }

  public void didChange(DOMDocument document)
  {
    getDocumentLifecycleParticipants().forEach(participant -> participant.didChange(document));
  }

  public void didSave(DOMDocument document)
  {
    getDocumentLifecycleParticipants().forEach(participant -> participant.didSave(document));
  }

  public void didClose(DOMDocument document)
  {
    for (IDocumentLifecycleParticipant participant : getDocumentLifecycleParticipants())
    {
      participant.didClose(document);
    }
  }

  public List<Diagnostic> doDiagnostics(DOMDocument document, CancelChecker cancelChecker)
  {
    var diagnostics = new ArrayList<Diagnostic>();
    // Every participant gets fresh default settings, with validation enabled, whatever the
    // document or client asked for; LemMinX's service takes the validation settings from its
    // caller instead.
    var settings = new XMLValidationSettings();
    for (IDiagnosticsParticipant participant : getDiagnosticsParticipants())
    {
      participant.doDiagnostics(document, diagnostics, settings, cancelChecker);
    }
    return diagnostics;
  }

  public List<DocumentLink> findDocumentLinks(DOMDocument document)
  {
    var links = new ArrayList<DocumentLink>();
    for (IDocumentLinkParticipant participant : getDocumentLinkParticipants())
    {
      participant.findDocumentLinks(document, links);
    }
    return links;
  }

  public CompletionList doComplete(DOMDocument document, Position position, CancelChecker cancelChecker) throws Exception
  {
    int offset = document.offsetAt(position);
    var text = document.getText();
    var node = document.findNodeAt(offset);
    var items = new ArrayList<CompletionItem>();
    ICompletionResponse response = new ICompletionResponse()
      {
        @Override
        public void addCompletionItem(CompletionItem item)
        {
          items.add(item);
        }

        @Override
        public void addCompletionItem(CompletionItem item, boolean generic)
        {
          if (!generic || items.stream().noneMatch(i -> i.getLabel().equals(item.getLabel())))
          {
            items.add(item);
          }
        }
      };
    var request = new Request(document, offset, node);
    // In this stub, participants are asked in only two places: within the start tag name
    // (onTagOpen) and inside an attribute value (onAttributeValue). LemMinX's completion also asks
    // them about attribute names and element content. For example, with the '<' of "<div" at
    // offset 10, the tag branch covers offsets up to 10 + 1 + 3 = 14.
    if (node instanceof DOMElement element && offset <= element.getStartTagOpenOffset() + 1 + element.getNodeName().length())
    {
      for (ICompletionParticipant participant : getCompletionParticipants())
      {
        participant.onTagOpen(request, response, cancelChecker);
      }
    }
    else
    {
      var attr = node.findAttrAt(offset);
      var valueRange = attr == null ? null : attr.getNodeAttrValue();
      if (valueRange != null && valueRange.getStart() < offset && offset <= valueRange.getEnd())
      {
        int valueStart = valueRange.getStart() + 1;
        var valuePrefix = text.substring(Math.min(valueStart, offset), offset);
        for (ICompletionParticipant participant : getCompletionParticipants())
        {
          participant.onAttributeValue(valuePrefix, request, response, cancelChecker);
        }
      }
    }
    return new CompletionList(false, items);
  }

  public Hover doHover(DOMDocument document, Position position, CancelChecker cancelChecker) throws Exception
  {
    int offset = document.offsetAt(position);
    var node = document.findNodeAt(offset);
    var attr = node.findAttrAt(offset);
    var valueRange = attr == null ? null : attr.getNodeAttrValue();
    if (valueRange == null || offset <= valueRange.getStart() || offset > valueRange.getEnd())
    {
      return null;
    }
    var request = new Request(document, offset, node);
    request.attr = attr;
    request.hoverRange = new Range(document.positionAt(valueRange.getStart()), document.positionAt(valueRange.getEnd()));
    var contents = new ArrayList<MarkupContent>();
    // Only onAttributeValue is asked, and a hover whose contents are not a MarkupContent is
    // dropped; LemMinX's hover also asks participants about tags, attribute names and text.
    for (IHoverParticipant participant : getHoverParticipants())
    {
      var hover = participant.onAttributeValue(request, cancelChecker);
      if (hover != null && hover.getContents().isRight())
      {
        contents.add(hover.getContents().getRight());
      }
    }
    return MarkupContentFactory.createHover(contents);
  }

  private class Request implements ICompletionRequest, IHoverRequest
  {
    private final DOMDocument document;
    private final int offset;
    private final DOMNode node;
    private DOMAttr attr;
    private Range hoverRange;

    private Request(DOMDocument document, int offset, DOMNode node)
    {
      this.document = document;
      this.offset = offset;
      this.node = node;
    }

    @Override
    public DOMDocument getXMLDocument()
    {
      return document;
    }

    @Override
    public int getOffset()
    {
      return offset;
    }

    @Override
    public DOMNode getNode()
    {
      return node;
    }

    @Override
    public DOMElement getParentElement()
    {
      return node.getParentNode() instanceof DOMElement parent ? parent : null;
    }

    @Override
    public XMLGenerator getXMLGenerator()
    {
      return generator;
    }

    @Override
    public <T> T getComponent(Class<T> clazz)
    {
      return XMLLanguageService.this.getComponent(clazz);
    }

    @Override
    public DOMAttr getCurrentAttribute()
    {
      return attr;
    }

    @Override
    public Range getHoverRange()
    {
      return hoverRange;
    }
  }
}
