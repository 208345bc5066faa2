/*
 * Drop listener for a web page source editor that turns CMS drag data into JSF source text
 * inserted at the drop point. Drops that do not carry Anything transfer data are passed to the
 * wrapped default listeners. CmsDragData reads the content type, image flag and URI from the first
 * transferred element and picks the snippet. A string becomes an EL expression, an image becomes a
 * graphicImage tag, and anything else becomes a link. Only drop is overridden, so dragEnter,
 * dragOver and the other callbacks still reach the delegates unchanged.
 */
package ch.veltavan.ivy.dialog.jsf.ui.dnd;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransfer;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransferDataUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dnd.internal.SourceViewerDragDropHelper;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Used to overwrite the default behavior when a CMS object is dragged into the Web Page designer.
 */
public class IvyArtifactDropListener extends WrappingDropListener
{
  private final StructuredTextEditor textEditor;

  public IvyArtifactDropListener(StructuredTextEditor textEditor, List<DropTargetListener> delegates)
  {
    super(delegates);
    this.textEditor = textEditor;
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    CmsDragData cmsDragData = CmsDragData.create(event);
    if (cmsDragData == null)
    {
      // Non-CMS drops keep the editor's default handling through the wrapped listeners.
      super.drop(event); // normal behavior
      return;
    }
    
    String sourceCode = cmsDragData.findJsfSourceRepresentation();
    if (sourceCode == null)
    {
      return;
    }
    
    insertSourceContent(sourceCode, event);
  }

  private static class CmsDragData
  {
    private final ContentObjectType storeType;
    private final boolean isImage;
    private final String cmUri;

    public static CmsDragData create(DropTargetEvent dropEvent)
    {
      // Both the transfer type and the runtime type of the data must match; otherwise the drop is
      // treated as non-CMS.
      if(!AnythingTransfer.getInstance().isSupportedType(dropEvent.currentDataType))
      {
        return null;
      }
      
      if (!(dropEvent.data instanceof Anything))
      {
        return null;
      }
      return new CmsDragData((Anything) dropEvent.data);
    }

    private CmsDragData(Anything dragData)
    {
      Anything transferedData = AnythingTransferDataUtils.getFirstElementFromTransfer(dragData);
      Anything cmsDataType = AnythingTransferDataUtils.getCmsDataType(transferedData);
      // The type name must equal a ContentObjectType constant, otherwise Enum.valueOf throws
      // IllegalArgumentException.
      storeType = ContentObjectType.valueOf(cmsDataType.asString(null));
      Anything cmsDataIsImage = AnythingTransferDataUtils.getCmsDataIsImage(transferedData);
      // parseBoolean is true only for "true" in any case; any other text, or none, means not an
      // image.
      isImage = Boolean.parseBoolean(cmsDataIsImage.asString(null));
      cmUri = AnythingTransferDataUtils.getCmsDataRef(transferedData).asString(null);
    }

    public String findJsfSourceRepresentation()
    {
      // The string check comes first, so a string content object is rendered as text even if it is
      // flagged as an image.
      if (ContentObjectType.STRING == storeType)
      {
        return "#{ivy.cms.co('" + cmUri + "')}";
      }
      
      if (isImage)
      {
        return "<p:graphicImage library=\"ivy-cms\" name=\"" + cmUri + "\"/>";
      }
      
      // For cmUri "/Files/manual" the link text is "manual"; a URI without a slash gives empty
      // link text.
      String coName = StringUtils.substringAfterLast(cmUri, "/");
      return "<a href=\"#{ivy.cms.cr('" + cmUri + "')}\">" + coName + "</a>";
    }
  }

  private void insertSourceContent(String insertableSourceCode, DropTargetEvent event)
  {
    StyledText textWidget = textEditor.getTextViewer().getTextWidget();
    // The caret is moved to the drop coordinates before inserting, and its offset is captured
    // first so it marks the snippet's start.
    int location = evaluateCursorPosition(event, textWidget);
    textWidget.insert(insertableSourceCode);
    // Selects exactly the inserted snippet; with caret 120 and a 30-character snippet the
    // selection spans offsets 120 to 150.
    textWidget.setSelectionRange(location, insertableSourceCode.length());
    textWidget.setFocus();
  }

  private int evaluateCursorPosition(DropTargetEvent event, StyledText widget)
  {
    Point p = new Point(event.x, event.y);
    SourceViewerDragDropHelper.getInstance().updateCaret(textEditor, p);
    return widget.getCaretOffset();
  }
}
