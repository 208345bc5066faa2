/*
 * Detects, in a text viewer, calls of the form ivy.cms.co("...") or ivy.cms.cr("...") around the
 * hovered region and turns the quoted URI into a hyperlink to the matching content object.
 * detectHyperlinks first resolves the content management system of the project that the edited
 * file belongs to. It then asks getHyperlinkRegion for the text between the opening and closing
 * quote, reads that text as the URI and looks it up. Each step returns null when it cannot
 * succeed, and a null result means no hyperlink is offered. The region search and the
 * structured-document resource lookup are static and package-visible so that the logic detector
 * reuses them.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.dialog.jsf.ui.hyperlink.CmsHyperlink;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class allows to detect links to the ivy Content Management System hyperlinks in the context of jsf.
 */
@SuppressWarnings("restriction")
public class CmsHyperlinkDetector extends AbstractHyperlinkDetector
{
  /**
   * Regex for ivy, cms and cr or co joined by dots, then an opening parenthesis and the opening
   * quote, which may be a single quote, a double quote or a backslash-escaped double quote, so
   * URIs inside Java string literals are found too; whitespace is allowed between every token.
   */
  private static final String IVY_CMS_START_TAG = "ivy\\s*\\.\\s*cms\\s*\\.\\s*(cr|co)\\s*\\(\\s*(['\"]|\\\\\")";
  /**
   * Matches the closing quote in the same three forms followed by the closing parenthesis; it need
   * not be the same kind of quote as the opening one.
   */
  private static final String IVY_CMS_END_TAG = "(['\"]|\\\\\")\\s*\\)";

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean toggleState)
  {
    // The CMS is resolved before any text is searched, so a viewer outside any ivy project never
    // gets links.
    ContentManagementSystem cms = getCurrentCms(textViewer);
    if (cms == null)
    {
      return null;
    }

    IDocument document = textViewer.getDocument();
    IRegion hyperlinkRegion = getCmsHyperlinkRegion(document, region);
    if (hyperlinkRegion == null)
    {
      return null;
    }
    String coUri = getCoUri(document, hyperlinkRegion);
    if (coUri == null)
    {
      return null;
    }

    // A URI that names no existing content object yields no link rather than a link that cannot
    // open.
    ContentObject co = cms.get(coUri).orElse(null);
    if (co == null)
    {
      return null;
    }
    
    CmsHyperlink hyperlink = new CmsHyperlink(hyperlinkRegion, co);

    return new IHyperlink[] { hyperlink };
  }

  /**
   * A region outside the document gives null, which the caller treats as no link.
   */
  private String getCoUri(IDocument document, IRegion hyperlinkRegion)
  {
    try
    {
      return document.get(hyperlinkRegion.getOffset(), hyperlinkRegion.getLength());
    }
    catch (BadLocationException ex)
    {
      return null;
    }
  }

  /**
   * Tries four sources in a fixed order and returns the first non-null CMS: the JSF structured
   * document's workspace resource, a text editor adapted from the detector's context, an ivy
   * project adapted from that context, and finally the active workbench editor; null only when all
   * four fail.
   */
  protected ContentManagementSystem getCurrentCms(ITextViewer textViewer)
  {
    ContentManagementSystem currentCms = getCurrentCmsFromStructuredDocumentContext(textViewer);
    if (currentCms != null)
    {
      return currentCms;
    }
    currentCms = getCurrentCmsFromJavaEditorInput();
    if (currentCms != null)
    {
      return currentCms;
    }
    currentCms = getCurrentCmsFromIvyScriptEditor();
    if (currentCms != null)
    {
      return currentCms;
    }
    currentCms = getCurrentCmsFromActiveEditorInput();
    if (currentCms != null)
    {
      return currentCms;
    }
    return null;
  }

  private ContentManagementSystem getCurrentCmsFromStructuredDocumentContext(ITextViewer textViewer)
  {
    IResource structuredEditorResource = getStructuredEditorResource(textViewer);
    if (structuredEditorResource == null)
    {
      return null;
    }
    return getContentManagementSystemFor(structuredEditorResource);
  }

  /**
   * Asks the JSF context factories for the resource behind the viewer's document, using offset 0
   * because only the document matters and not a position; null when no context or no workspace
   * resolver is available.
   */
  static IResource getStructuredEditorResource(ITextViewer textViewer)
  {
    IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(textViewer, 0);
    if (context == null)
    {
      return null;
    }
    IWorkspaceContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getWorkspaceContextResolver(context);
    if (resolver == null)
    {
      return null;
    }
    return resolver.getResource();
  }

  private ContentManagementSystem getCurrentCmsFromJavaEditorInput()
  {
    ITextEditor textEditor = getAdapter(ITextEditor.class);
    return getCurrentCmsFromEditor(textEditor);
  }

  private ContentManagementSystem getCurrentCmsFromIvyScriptEditor()
  {
    IIvyProject project = getAdapter(IIvyProject.class);
    if (project == null)
    {
      return null;
    }
    return ContentManagementManager.instance().cms(project.project());
  }

  private ContentManagementSystem getCurrentCmsFromActiveEditorInput()
  {
    IEditorPart activeEditor = EclipseUiUtil.getActiveEditor();
    return getCurrentCmsFromEditor(activeEditor);
  }

  /**
   * Only file-backed editor inputs can be mapped to a project; any other input gives null.
   */
  private ContentManagementSystem getCurrentCmsFromEditor(IEditorPart editor)
  {
    if (editor == null)
    {
      return null;
    }

    IEditorInput editorInput = editor.getEditorInput();
    if (editorInput instanceof IFileEditorInput)
    {
      return getContentManagementSystemFor(((IFileEditorInput) editorInput).getFile());
    }
    return null;
  }

  /**
   * Maps the resource to its process model version and takes the CMS of that version's project.
   */
  private ContentManagementSystem getContentManagementSystemFor(IResource resource)
  {
    if (resource == null)
    {
      return null;
    }
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(resource);
    if (pmv == null)
    {
      return null;
    }
    return ContentManagementManager.instance().cms(pmv.project());
  }

  private IRegion getCmsHyperlinkRegion(IDocument document, IRegion currentSelection)
  {
    return getHyperlinkRegion(document, currentSelection, IVY_CMS_START_TAG, true, IVY_CMS_END_TAG, true);
  }

  /**
   * Returns the text between a start tag and an end tag that enclose the selection, or null when
   * there is none; searches are case-insensitive and not whole-word, and each tag is a regex or a
   * literal as its flag says.
   */
  static IRegion getHyperlinkRegion(IDocument document, IRegion selection,
          String linkStartTag, boolean isRegexStartTag,
          String linkEndTag, boolean isRegexEndTag)
  {
    try
    {
      FindReplaceDocumentAdapter findAdapter = new FindReplaceDocumentAdapter(document);
      int endPos = selection.getOffset() + selection.getLength();
      // First searches forward from the selection end for the nearest end tag.
      IRegion endTag = findAdapter.find(endPos, linkEndTag, true, false, false, isRegexEndTag);
      if (endTag == null)
      {
        return null;
      }
      // Then searches backward from just before that end tag for the nearest start tag.
      int startPos = endTag.getOffset() - 1;
      IRegion startTag = findAdapter.find(startPos, linkStartTag, false, false, false, isRegexStartTag);
      if (startTag == null)
      {
        return null;
      }
      int urlStartPos = startTag.getOffset() + startTag.getLength();
      // Scans forward again from the start tag; if the first end tag after it is a different one,
      // the start tag belongs to an earlier, already closed link and the selection is outside it.
      IRegion shouldBeSameEndTag = findAdapter.find(urlStartPos, linkEndTag, true, false, false, isRegexEndTag);
      if (shouldBeSameEndTag == null)
      {
        return null;
      }
      boolean startTagBelongsToCorrectEndTag = shouldBeSameEndTag.getOffset() == endTag.getOffset();
      if (!startTagBelongsToCorrectEndTag)
      {
        return null;
      }
      // Example: in x ivy.cms.co("/ab") with the cursor at 15, the end tag is at 17 and the start
      // tag at 2 with length 12, so the URL starts at 14; 14 is not after 15, and the result is
      // offset 14, length 3, the text /ab. With the cursor at 5, inside the start tag, 14 > 5 and
      // no region is returned.
      if (urlStartPos > selection.getOffset())
      {
        return null;
      }
      int urlEndPos = endTag.getOffset();
      return new Region(urlStartPos, urlEndPos - urlStartPos);
    }
    catch (BadLocationException ex)
    {
      // A bad location is wrapped in an unchecked IvyRuntimeException instead of being reported as
      // null.
      throw new IvyRuntimeException(ex);
    }
  }

}
