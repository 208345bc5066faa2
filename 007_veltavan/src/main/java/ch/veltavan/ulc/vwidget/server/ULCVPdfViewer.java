/*
 * Keeps, on the server, the visibility of each tool bar, button and field of a PDF viewer, one
 * boolean flag per control, every flag starting true. Each setter stores its flag and hands the
 * property name with the old and the new value to the inherited setStateUI, while uploadStateUI
 * sends all flags with their current values in one pass. A flag therefore reaches the client in
 * two ways: through its setter when it changes, and through uploadStateUI for the full state. The
 * client half is named by typeString, and the property name strings are what tie a server flag to
 * it.
 */
package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCComponent;

/**
 * Server half of the PDF viewer of the widget library (client: UIVPdfViewer): shows a PDF document
 * with tool bars and buttons that can each be hidden; all are visible by default.
 */
public class ULCVPdfViewer extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  /**
   * Every flag is initialised to true, so a new viewer shows each control until a setter hides it.
   * Each field goes to the client under its name without the leading f and with a lower-case first
   * letter, e.g. fAnnotationToolBarVisible as "annotationToolBarVisible"; a new flag needs a
   * field, a getter, a setter and a line in uploadStateUI, all with that same name.
   */
  private boolean fAnnotationToolBarVisible = true;
  private boolean fCurrentPageNumberVisible = true;
  private boolean fFirstPageButtonVisible = true;
  private boolean fFitActualSizeButtonVisible = true;
  private boolean fFitHeightButtonVisible = true;
  private boolean fFitToolBarVisible = true;
  private boolean fFitWidthButtonVisible = true;
  private boolean fHighlightAnnotationToolButtonVisible = true;
  private boolean fLastPageButtonVisible = true;
  private boolean fNextPageButtonVisible = true;
  private boolean fPageNavigationToolBarVisible = true;
  private boolean fPanToolButtonVisible = true;
  private boolean fPreviousPageButtonVisible = true;
  private boolean fPrintButtonVisible = true;
  private boolean fRotateLeftButtonVisible = true;
  private boolean fRotateRightButtonVisible = true;
  private boolean fRotateToolBarVisible = true;
  private boolean fSaveAsFileButtonVisible = true;
  private boolean fSearchButtonVisible = true;
  private boolean fSelectToolButtonVisible = true;
  private boolean fShowHideUtilityPaneButtonVisible = true;
  private boolean fTextAnnotationToolButtonVisible = true;
  private boolean fTextSelectToolButtonVisible = true;
  /**
   * This flag is stored and sent like every other one; no code here ties it to the other tool bar
   * or button flags, so changing it changes none of them.
   */
  private boolean fToolBarVisible = true;
  private boolean fToolToolBarVisible = true;
  private boolean fUtilityToolBarVisible = true;
  private boolean fZoomComboBoxVisible = true;
  private boolean fZoomDynamicToolButtonVisible = true;
  private boolean fZoomInButtonVisible = true;
  private boolean fZoomInToolButtonVisible = true;
  private boolean fZoomOutButtonVisible = true;
  private boolean fZoomToolBarVisible = true;

  /**
   * Leaves all 32 flags at their initial value true; the client gets them when uploadStateUI runs.
   */
  public ULCVPdfViewer()
  {
    super();
  }

  public boolean isAnnotationToolBarVisible()
  {
    return fAnnotationToolBarVisible;
  }

  public void setAnnotationToolBarVisible(boolean visible)
  {
    // The old value is read before the field is overwritten so that setStateUI gets both values;
    // with the two lines swapped, the new value would be passed twice.
    boolean old = fAnnotationToolBarVisible;
    fAnnotationToolBarVisible = visible;
    // The property name must be the same string that uploadStateUI sends for this flag, or the two
    // paths would address different client properties.
    setStateUI("annotationToolBarVisible", old, visible);
  }

  public boolean isCurrentPageNumberVisible()
  {
    return fCurrentPageNumberVisible;
  }

  public void setCurrentPageNumberVisible(boolean visible)
  {
    // There is no check for an unchanged value: calling with the current value still calls
    // setStateUI, with old and new equal.
    boolean old = fCurrentPageNumberVisible;
    fCurrentPageNumberVisible = visible;
    setStateUI("currentPageNumberVisible", old, visible);
  }

  public boolean isFirstPageButtonVisible()
  {
    return fFirstPageButtonVisible;
  }

  public void setFirstPageButtonVisible(boolean visible)
  {
    boolean old = fFirstPageButtonVisible;
    fFirstPageButtonVisible = visible;
    setStateUI("firstPageButtonVisible", old, visible);
  }

  public boolean isFitActualSizeButtonVisible()
  {
    return fFitActualSizeButtonVisible;
  }

  public void setFitActualSizeButtonVisible(boolean visible)
  {
    boolean old = fFitActualSizeButtonVisible;
    fFitActualSizeButtonVisible = visible;
    setStateUI("fitActualSizeButtonVisible", old, visible);
  }

  public boolean isFitHeightButtonVisible()
  {
    return fFitHeightButtonVisible;
  }

  public void setFitHeightButtonVisible(boolean visible)
  {
    boolean old = fFitHeightButtonVisible;
    fFitHeightButtonVisible = visible;
    setStateUI("fitHeightButtonVisible", old, visible);
  }

  public boolean isFitToolBarVisible()
  {
    return fFitToolBarVisible;
  }

  public void setFitToolBarVisible(boolean visible)
  {
    // Sets only this flag; the fit actual size, fit height and fit width button flags keep their
    // own values, since every setter here writes exactly one field.
    boolean old = fFitToolBarVisible;
    fFitToolBarVisible = visible;
    setStateUI("fitToolBarVisible", old, visible);
  }

  public boolean isFitWidthButtonVisible()
  {
    return fFitWidthButtonVisible;
  }

  public void setFitWidthButtonVisible(boolean visible)
  {
    boolean old = fFitWidthButtonVisible;
    fFitWidthButtonVisible = visible;
    setStateUI("fitWidthButtonVisible", old, visible);
  }

  public boolean isHighlightAnnotationToolButtonVisible()
  {
    return fHighlightAnnotationToolButtonVisible;
  }

  public void setHighlightAnnotationToolButtonVisible(boolean visible)
  {
    boolean old = fHighlightAnnotationToolButtonVisible;
    fHighlightAnnotationToolButtonVisible = visible;
    setStateUI("highlightAnnotationToolButtonVisible", old, visible);
  }

  public boolean isLastPageButtonVisible()
  {
    return fLastPageButtonVisible;
  }

  public void setLastPageButtonVisible(boolean visible)
  {
    boolean old = fLastPageButtonVisible;
    fLastPageButtonVisible = visible;
    setStateUI("lastPageButtonVisible", old, visible);
  }

  public boolean isNextPageButtonVisible()
  {
    return fNextPageButtonVisible;
  }

  public void setNextPageButtonVisible(boolean visible)
  {
    boolean old = fNextPageButtonVisible;
    fNextPageButtonVisible = visible;
    setStateUI("nextPageButtonVisible", old, visible);
  }

  public boolean isPageNavigationToolBarVisible()
  {
    return fPageNavigationToolBarVisible;
  }

  public void setPageNavigationToolBarVisible(boolean visible)
  {
    // Only this flag changes; the first, previous, next and last page button flags and the current
    // page number flag stay as they were.
    boolean old = fPageNavigationToolBarVisible;
    fPageNavigationToolBarVisible = visible;
    setStateUI("pageNavigationToolBarVisible", old, visible);
  }

  public boolean isPanToolButtonVisible()
  {
    return fPanToolButtonVisible;
  }

  public void setPanToolButtonVisible(boolean visible)
  {
    boolean old = fPanToolButtonVisible;
    fPanToolButtonVisible = visible;
    setStateUI("panToolButtonVisible", old, visible);
  }

  public boolean isPreviousPageButtonVisible()
  {
    return fPreviousPageButtonVisible;
  }

  public void setPreviousPageButtonVisible(boolean visible)
  {
    boolean old = fPreviousPageButtonVisible;
    fPreviousPageButtonVisible = visible;
    setStateUI("previousPageButtonVisible", old, visible);
  }

  public boolean isPrintButtonVisible()
  {
    return fPrintButtonVisible;
  }

  public void setPrintButtonVisible(boolean visible)
  {
    boolean old = fPrintButtonVisible;
    fPrintButtonVisible = visible;
    setStateUI("printButtonVisible", old, visible);
  }

  public boolean isRotateLeftButtonVisible()
  {
    return fRotateLeftButtonVisible;
  }

  public void setRotateLeftButtonVisible(boolean visible)
  {
    boolean old = fRotateLeftButtonVisible;
    fRotateLeftButtonVisible = visible;
    setStateUI("rotateLeftButtonVisible", old, visible);
  }

  public boolean isRotateRightButtonVisible()
  {
    return fRotateRightButtonVisible;
  }

  public void setRotateRightButtonVisible(boolean visible)
  {
    boolean old = fRotateRightButtonVisible;
    fRotateRightButtonVisible = visible;
    setStateUI("rotateRightButtonVisible", old, visible);
  }

  public boolean isRotateToolBarVisible()
  {
    return fRotateToolBarVisible;
  }

  public void setRotateToolBarVisible(boolean visible)
  {
    // The rotate left and rotate right button flags are separate fields and are not touched when
    // this tool bar flag changes.
    boolean old = fRotateToolBarVisible;
    fRotateToolBarVisible = visible;
    setStateUI("rotateToolBarVisible", old, visible);
  }

  public boolean isSaveAsFileButtonVisible()
  {
    return fSaveAsFileButtonVisible;
  }

  public void setSaveAsFileButtonVisible(boolean visible)
  {
    boolean old = fSaveAsFileButtonVisible;
    fSaveAsFileButtonVisible = visible;
    setStateUI("saveAsFileButtonVisible", old, visible);
  }

  public boolean isSearchButtonVisible()
  {
    return fSearchButtonVisible;
  }

  public void setSearchButtonVisible(boolean visible)
  {
    boolean old = fSearchButtonVisible;
    fSearchButtonVisible = visible;
    setStateUI("searchButtonVisible", old, visible);
  }

  public boolean isSelectToolButtonVisible()
  {
    return fSelectToolButtonVisible;
  }

  public void setSelectToolButtonVisible(boolean visible)
  {
    boolean old = fSelectToolButtonVisible;
    fSelectToolButtonVisible = visible;
    setStateUI("selectToolButtonVisible", old, visible);
  }

  public boolean isShowHideUtilityPaneButtonVisible()
  {
    return fShowHideUtilityPaneButtonVisible;
  }

  public void setShowHideUtilityPaneButtonVisible(boolean visible)
  {
    // The property name keeps the whole field name, "showHideUtilityPaneButtonVisible", and is
    // distinct from the utility tool bar's "utilityToolBarVisible".
    boolean old = fShowHideUtilityPaneButtonVisible;
    fShowHideUtilityPaneButtonVisible = visible;
    setStateUI("showHideUtilityPaneButtonVisible", old, visible);
  }

  public boolean isTextAnnotationToolButtonVisible()
  {
    return fTextAnnotationToolButtonVisible;
  }

  public void setTextAnnotationToolButtonVisible(boolean visible)
  {
    boolean old = fTextAnnotationToolButtonVisible;
    fTextAnnotationToolButtonVisible = visible;
    setStateUI("textAnnotationToolButtonVisible", old, visible);
  }

  public boolean isTextSelectToolButtonVisible()
  {
    return fTextSelectToolButtonVisible;
  }

  public void setTextSelectToolButtonVisible(boolean visible)
  {
    boolean old = fTextSelectToolButtonVisible;
    fTextSelectToolButtonVisible = visible;
    setStateUI("textSelectToolButtonVisible", old, visible);
  }

  public boolean isToolBarVisible()
  {
    return fToolBarVisible;
  }

  public void setToolBarVisible(boolean visible)
  {
    // Leaves every other flag as it is, so tool bars and buttons hidden earlier keep their hidden
    // state whatever this flag is set to.
    boolean old = fToolBarVisible;
    fToolBarVisible = visible;
    setStateUI("toolBarVisible", old, visible);
  }

  public boolean isToolToolBarVisible()
  {
    return fToolToolBarVisible;
  }

  public void setToolToolBarVisible(boolean visible)
  {
    boolean old = fToolToolBarVisible;
    fToolToolBarVisible = visible;
    setStateUI("toolToolBarVisible", old, visible);
  }

  public boolean isUtilityToolBarVisible()
  {
    return fUtilityToolBarVisible;
  }

  public void setUtilityToolBarVisible(boolean visible)
  {
    boolean old = fUtilityToolBarVisible;
    fUtilityToolBarVisible = visible;
    setStateUI("utilityToolBarVisible", old, visible);
  }

  public boolean isZoomComboBoxVisible()
  {
    return fZoomComboBoxVisible;
  }

  public void setZoomComboBoxVisible(boolean visible)
  {
    boolean old = fZoomComboBoxVisible;
    fZoomComboBoxVisible = visible;
    setStateUI("zoomComboBoxVisible", old, visible);
  }

  public boolean isZoomDynamicToolButtonVisible()
  {
    return fZoomDynamicToolButtonVisible;
  }

  public void setZoomDynamicToolButtonVisible(boolean visible)
  {
    boolean old = fZoomDynamicToolButtonVisible;
    fZoomDynamicToolButtonVisible = visible;
    setStateUI("zoomDynamicToolButtonVisible", old, visible);
  }

  public boolean isZoomInButtonVisible()
  {
    return fZoomInButtonVisible;
  }

  public void setZoomInButtonVisible(boolean visible)
  {
    // The zoom in button and the zoom in tool button are two flags with two property names,
    // "zoomInButtonVisible" and "zoomInToolButtonVisible"; setting one leaves the other unchanged.
    boolean old = fZoomInButtonVisible;
    fZoomInButtonVisible = visible;
    setStateUI("zoomInButtonVisible", old, visible);
  }

  public boolean isZoomInToolButtonVisible()
  {
    return fZoomInToolButtonVisible;
  }

  public void setZoomInToolButtonVisible(boolean visible)
  {
    boolean old = fZoomInToolButtonVisible;
    fZoomInToolButtonVisible = visible;
    setStateUI("zoomInToolButtonVisible", old, visible);
  }

  public boolean isZoomOutButtonVisible()
  {
    return fZoomOutButtonVisible;
  }

  public void setZoomOutButtonVisible(boolean visible)
  {
    boolean old = fZoomOutButtonVisible;
    fZoomOutButtonVisible = visible;
    setStateUI("zoomOutButtonVisible", old, visible);
  }

  public boolean isZoomToolBarVisible()
  {
    return fZoomToolBarVisible;
  }

  public void setZoomToolBarVisible(boolean visible)
  {
    // Only this flag changes; the zoom combo box, zoom dynamic tool button and the zoom in and
    // zoom out flags keep their values.
    boolean old = fZoomToolBarVisible;
    fZoomToolBarVisible = visible;
    setStateUI("zoomToolBarVisible", old, visible);
  }

  @Override
  protected void uploadStateUI()
  {
    // The inherited state is uploaded first, then the viewer's own flags follow.
    super.uploadStateUI();
    // Sends all 32 flags with their current values, changed or not. Example: after
    // setPrintButtonVisible(false) and nothing else, this pass sends "printButtonVisible" as false
    // and the other 31 properties as true. A flag left out of this list would reach the client
    // only through its setter.
    setStateUI("annotationToolBarVisible", fAnnotationToolBarVisible);
    setStateUI("currentPageNumberVisible", fCurrentPageNumberVisible);
    setStateUI("firstPageButtonVisible", fFirstPageButtonVisible);
    setStateUI("fitActualSizeButtonVisible", fFitActualSizeButtonVisible);
    setStateUI("fitHeightButtonVisible", fFitHeightButtonVisible);
    setStateUI("fitToolBarVisible", fFitToolBarVisible);
    setStateUI("fitWidthButtonVisible", fFitWidthButtonVisible);
    setStateUI("highlightAnnotationToolButtonVisible", fHighlightAnnotationToolButtonVisible);
    setStateUI("lastPageButtonVisible", fLastPageButtonVisible);
    setStateUI("nextPageButtonVisible", fNextPageButtonVisible);
    setStateUI("pageNavigationToolBarVisible", fPageNavigationToolBarVisible);
    setStateUI("panToolButtonVisible", fPanToolButtonVisible);
    setStateUI("previousPageButtonVisible", fPreviousPageButtonVisible);
    setStateUI("printButtonVisible", fPrintButtonVisible);
    setStateUI("rotateLeftButtonVisible", fRotateLeftButtonVisible);
    setStateUI("rotateRightButtonVisible", fRotateRightButtonVisible);
    setStateUI("rotateToolBarVisible", fRotateToolBarVisible);
    setStateUI("saveAsFileButtonVisible", fSaveAsFileButtonVisible);
    setStateUI("searchButtonVisible", fSearchButtonVisible);
    setStateUI("selectToolButtonVisible", fSelectToolButtonVisible);
    setStateUI("showHideUtilityPaneButtonVisible", fShowHideUtilityPaneButtonVisible);
    setStateUI("textAnnotationToolButtonVisible", fTextAnnotationToolButtonVisible);
    setStateUI("textSelectToolButtonVisible", fTextSelectToolButtonVisible);
    setStateUI("toolBarVisible", fToolBarVisible);
    setStateUI("toolToolBarVisible", fToolToolBarVisible);
    setStateUI("utilityToolBarVisible", fUtilityToolBarVisible);
    setStateUI("zoomComboBoxVisible", fZoomComboBoxVisible);
    setStateUI("zoomDynamicToolButtonVisible", fZoomDynamicToolButtonVisible);
    setStateUI("zoomInButtonVisible", fZoomInButtonVisible);
    setStateUI("zoomInToolButtonVisible", fZoomInToolButtonVisible);
    setStateUI("zoomOutButtonVisible", fZoomOutButtonVisible);
    // The flags are sent in the order of their declarations; each uses the two-argument
    // setStateUI, without an old value, since the whole state is sent.
    setStateUI("zoomToolBarVisible", fZoomToolBarVisible);
  }

  @Override
  protected String typeString()
  {
    // The returned class name names the client half, UIVPdfViewer, that receives the property
    // names sent by the setters and by uploadStateUI.
    return "ch.veltavan.ulc.vwidget.client.pdf.UIVPdfViewer";
  }
}
