/*
 * Saves and restores the toolbar layout of a ULCVPdfViewer as Boolean settings: one main toolbar
 * flag, seven toolbar group flags and twenty-four button flags, each under its own key. storeState
 * writes all 32 keys in one pass from the viewer's getters. restoreState reads them back through
 * the matching setters, but only when the main toolbar key has a value. The viewer is called
 * directly rather than through reflection, and there is no per-key error handling, so an exception
 * from any getter or setter stops the keys that follow it.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.ulc.vwidget.server.ULCVPdfViewer;

import com.solvozo.base.application.ULCComponent;

public class RPdfViewerStatePersistenceStrategy implements
IComponentStatePersistenceStrategy {

	/**
	 * Key for the main toolbar flag; restoreState also treats a null value for it as a sign that
	 * nothing has been stored yet.
	 */
	private static final String TOOL_BAR_VISIBLE = "ToolBarVisible";
	/**
	 * Button keys follow; each string equals the viewer getter name without the leading "is", so
	 * isPrintButtonVisible is stored under "PrintButtonVisible". Changing a string leaves values
	 * stored under the old key unread.
	 */
	private static final String TEXT_ANNOTATION_TOOL_BUTTON_VISIBLE = "TextAnnotationToolButtonVisible";
	private static final String HIGHLIGHT_ANNOTATION_TOOL_BUTTON_VISIBLE = "HighlightAnnotationToolButtonVisible";
	private static final String SELECT_TOOL_BUTTON_VISIBLE = "SelectToolButtonVisible";
	private static final String ZOOM_DYNAMIC_TOOL_BUTTON_VISIBLE = "ZoomDynamicToolButtonVisible";
	private static final String ZOOM_IN_TOOL_BUTTON_VISIBLE = "ZoomInToolButtonVisible";
	private static final String TEXT_SELECT_TOOL_BUTTON_VISIBLE = "TextSelectToolButtonVisible";
	private static final String PAN_TOOL_BUTTON_VISIBLE = "PanToolButtonVisible";
	private static final String ROTATE_RIGHT_BUTTON_VISIBLE = "RotateRightButtonVisible";
	private static final String ROTATE_LEFT_BUTTON_VISIBLE = "RotateLeftButtonVisible";
	private static final String FIT_HEIGHT_BUTTON_VISIBLE = "FitHeightButtonVisible";
	private static final String FIT_WIDTH_BUTTON_VISIBLE = "FitWidthButtonVisible";
	private static final String FIT_ACTUAL_SIZE_BUTTON_VISIBLE = "FitActualSizeButtonVisible";
	private static final String ZOOM_COMBO_BOX_VISIBLE = "ZoomComboBoxVisible";
	private static final String ZOOM_IN_BUTTON_VISIBLE = "ZoomInButtonVisible";
	private static final String ZOOM_OUT_BUTTON_VISIBLE = "ZoomOutButtonVisible";
	private static final String LAST_PAGE_BUTTON_VISIBLE = "LastPageButtonVisible";
	private static final String NEXT_PAGE_BUTTON_VISIBLE = "NextPageButtonVisible";
	private static final String CURRENT_PAGE_NUMBER_VISIBLE = "CurrentPageNumberVisible";
	private static final String PREVIOUS_PAGE_BUTTON_VISIBLE = "PreviousPageButtonVisible";
	private static final String FIRST_PAGE_BUTTON_VISIBLE = "FirstPageButtonVisible";
	private static final String SHOW_HIDE_UTILITY_PANE_BUTTON_VISIBLE = "ShowHideUtilityPaneButtonVisible";
	private static final String SEARCH_BUTTON_VISIBLE = "SearchButtonVisible";
	private static final String PRINT_BUTTON_VISIBLE = "PrintButtonVisible";
	private static final String SAVE_AS_FILE_BUTTON_VISIBLE = "SaveAsFileButtonVisible";
	/**
	 * Toolbar group keys follow the same naming rule; PAGE_NAV_TOOL_BAR_VISIBLE is shortened only
	 * in its constant name, and its stored key is spelled out in full.
	 */
	private static final String ANNOTATION_TOOL_BAR_VISIBLE = "AnnotationToolBarVisible";
	private static final String TOOL_TOOL_BAR_VISIBLE = "ToolToolBarVisible";
	private static final String ROTATE_TOOL_BAR_VISIBLE = "RotateToolBarVisible";
	private static final String UTILITY_TOOL_BAR_VISIBLE = "UtilityToolBarVisible";
	private static final String PAGE_NAV_TOOL_BAR_VISIBLE = "PageNavigationToolBarVisible";
	private static final String ZOOM_TOOL_BAR_VISIBLE = "ZoomToolBarVisible";
	private static final String FIT_TOOL_BAR_VISIBLE = "FitToolBarVisible";
	
	@Override
	public Class<? extends ULCComponent> getComponentClass() {
		return ULCVPdfViewer.class;
	}

	@Override
	public void storeState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		ULCVPdfViewer pdfViewer = (ULCVPdfViewer)component;
		
		storeToolBar(widgetStore, pdfViewer);
	}

	@Override
	public void restoreState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		// A null main toolbar flag leaves the viewer's current layout untouched. Only this key is
		// checked, and the other 31 are read as they are, because storeToolBar always writes all
		// 32 together.
		if (widgetStore.getBooleanSetting(TOOL_BAR_VISIBLE) == null) {
			return;
		}
		ULCVPdfViewer pdfViewer = (ULCVPdfViewer)component;
		
		restoreToolBar(widgetStore, pdfViewer);
	}

	/**
	 * Reads every flag from the viewer at the moment of the call: the main toolbar first, then the
	 * seven groups, then the twenty-four buttons. All 32 keys are overwritten each time, whatever
	 * they held before.
	 */
	private void storeToolBar(
			IRichDialogUserContextWidgetStore widgetStore,
			ULCVPdfViewer pdfViewer) {		
		// Each flag is stored as a Boolean under its key; a viewer whose print button is hidden,
		// for example, writes false under "PrintButtonVisible".
		widgetStore.setBooleanSetting(TOOL_BAR_VISIBLE, pdfViewer.isToolBarVisible());
		widgetStore.setBooleanSetting(UTILITY_TOOL_BAR_VISIBLE, pdfViewer.isUtilityToolBarVisible());
		widgetStore.setBooleanSetting(PAGE_NAV_TOOL_BAR_VISIBLE, pdfViewer.isPageNavigationToolBarVisible());
		widgetStore.setBooleanSetting(ZOOM_TOOL_BAR_VISIBLE, pdfViewer.isZoomToolBarVisible());
		widgetStore.setBooleanSetting(FIT_TOOL_BAR_VISIBLE, pdfViewer.isFitToolBarVisible());
		widgetStore.setBooleanSetting(ROTATE_TOOL_BAR_VISIBLE, pdfViewer.isRotateToolBarVisible());
		widgetStore.setBooleanSetting(TOOL_TOOL_BAR_VISIBLE, pdfViewer.isToolToolBarVisible());
		widgetStore.setBooleanSetting(ANNOTATION_TOOL_BAR_VISIBLE, pdfViewer.isAnnotationToolBarVisible());
		
		// Button flags are taken one by one, so each button's visibility is kept separately from
		// the group toolbar it is shown in.
		widgetStore.setBooleanSetting(SAVE_AS_FILE_BUTTON_VISIBLE, pdfViewer.isSaveAsFileButtonVisible());
		widgetStore.setBooleanSetting(PRINT_BUTTON_VISIBLE, pdfViewer.isPrintButtonVisible());
		widgetStore.setBooleanSetting(SEARCH_BUTTON_VISIBLE, pdfViewer.isSearchButtonVisible());
		widgetStore.setBooleanSetting(SHOW_HIDE_UTILITY_PANE_BUTTON_VISIBLE, pdfViewer.isShowHideUtilityPaneButtonVisible());
		widgetStore.setBooleanSetting(FIRST_PAGE_BUTTON_VISIBLE, pdfViewer.isFirstPageButtonVisible());
		widgetStore.setBooleanSetting(PREVIOUS_PAGE_BUTTON_VISIBLE, pdfViewer.isPreviousPageButtonVisible());
		widgetStore.setBooleanSetting(CURRENT_PAGE_NUMBER_VISIBLE, pdfViewer.isCurrentPageNumberVisible());
		widgetStore.setBooleanSetting(NEXT_PAGE_BUTTON_VISIBLE, pdfViewer.isNextPageButtonVisible());
		widgetStore.setBooleanSetting(LAST_PAGE_BUTTON_VISIBLE, pdfViewer.isLastPageButtonVisible());
		widgetStore.setBooleanSetting(ZOOM_IN_BUTTON_VISIBLE, pdfViewer.isZoomInButtonVisible());
		widgetStore.setBooleanSetting(ZOOM_OUT_BUTTON_VISIBLE, pdfViewer.isZoomOutButtonVisible());
		widgetStore.setBooleanSetting(ZOOM_COMBO_BOX_VISIBLE, pdfViewer.isZoomComboBoxVisible());
		widgetStore.setBooleanSetting(FIT_ACTUAL_SIZE_BUTTON_VISIBLE, pdfViewer.isFitActualSizeButtonVisible());
		widgetStore.setBooleanSetting(FIT_WIDTH_BUTTON_VISIBLE, pdfViewer.isFitWidthButtonVisible());
		widgetStore.setBooleanSetting(FIT_HEIGHT_BUTTON_VISIBLE, pdfViewer.isFitHeightButtonVisible());
		widgetStore.setBooleanSetting(ROTATE_LEFT_BUTTON_VISIBLE, pdfViewer.isRotateLeftButtonVisible());
		widgetStore.setBooleanSetting(ROTATE_RIGHT_BUTTON_VISIBLE, pdfViewer.isRotateRightButtonVisible());
		widgetStore.setBooleanSetting(PAN_TOOL_BUTTON_VISIBLE, pdfViewer.isPanToolButtonVisible());
		widgetStore.setBooleanSetting(TEXT_SELECT_TOOL_BUTTON_VISIBLE, pdfViewer.isTextSelectToolButtonVisible());
		widgetStore.setBooleanSetting(ZOOM_IN_TOOL_BUTTON_VISIBLE, pdfViewer.isZoomInToolButtonVisible());
		widgetStore.setBooleanSetting(ZOOM_DYNAMIC_TOOL_BUTTON_VISIBLE, pdfViewer.isZoomDynamicToolButtonVisible());
		widgetStore.setBooleanSetting(SELECT_TOOL_BUTTON_VISIBLE, pdfViewer.isSelectToolButtonVisible());
		widgetStore.setBooleanSetting(HIGHLIGHT_ANNOTATION_TOOL_BUTTON_VISIBLE, pdfViewer.isHighlightAnnotationToolButtonVisible());
		widgetStore.setBooleanSetting(TEXT_ANNOTATION_TOOL_BUTTON_VISIBLE, pdfViewer.isTextAnnotationToolButtonVisible());
	}

	/**
	 * Applies the button flags first, then the seven group flags, and the main toolbar flag last,
	 * which is the reverse of the store order. Each value goes straight from getBooleanSetting to
	 * the matching setter.
	 */
	private void restoreToolBar(IRichDialogUserContextWidgetStore widgetStore,
			ULCVPdfViewer pdfViewer) {
		pdfViewer.setSaveAsFileButtonVisible(
				widgetStore.getBooleanSetting(SAVE_AS_FILE_BUTTON_VISIBLE));
		pdfViewer.setPrintButtonVisible(
				widgetStore.getBooleanSetting(PRINT_BUTTON_VISIBLE));
		pdfViewer.setSearchButtonVisible(
				widgetStore.getBooleanSetting(SEARCH_BUTTON_VISIBLE));
		pdfViewer.setShowHideUtilityPaneButtonVisible(
				widgetStore.getBooleanSetting(SHOW_HIDE_UTILITY_PANE_BUTTON_VISIBLE));
		pdfViewer.setFirstPageButtonVisible(
				widgetStore.getBooleanSetting(FIRST_PAGE_BUTTON_VISIBLE));
		pdfViewer.setPreviousPageButtonVisible(
				widgetStore.getBooleanSetting(PREVIOUS_PAGE_BUTTON_VISIBLE));
		pdfViewer.setCurrentPageNumberVisible(
				widgetStore.getBooleanSetting(CURRENT_PAGE_NUMBER_VISIBLE));
		pdfViewer.setNextPageButtonVisible(
				widgetStore.getBooleanSetting(NEXT_PAGE_BUTTON_VISIBLE));
		pdfViewer.setLastPageButtonVisible(
				widgetStore.getBooleanSetting(LAST_PAGE_BUTTON_VISIBLE));
		pdfViewer.setZoomInButtonVisible(
				widgetStore.getBooleanSetting(ZOOM_IN_BUTTON_VISIBLE));
		pdfViewer.setZoomOutButtonVisible(
				widgetStore.getBooleanSetting(ZOOM_OUT_BUTTON_VISIBLE));
		pdfViewer.setZoomComboBoxVisible(
				widgetStore.getBooleanSetting(ZOOM_COMBO_BOX_VISIBLE));
		pdfViewer.setFitActualSizeButtonVisible(
				widgetStore.getBooleanSetting(FIT_ACTUAL_SIZE_BUTTON_VISIBLE));
		pdfViewer.setFitWidthButtonVisible(
				widgetStore.getBooleanSetting(FIT_WIDTH_BUTTON_VISIBLE));
		pdfViewer.setFitHeightButtonVisible(
				widgetStore.getBooleanSetting(FIT_HEIGHT_BUTTON_VISIBLE));
		pdfViewer.setRotateLeftButtonVisible(
				widgetStore.getBooleanSetting(ROTATE_LEFT_BUTTON_VISIBLE));
		pdfViewer.setRotateRightButtonVisible(
				widgetStore.getBooleanSetting(ROTATE_RIGHT_BUTTON_VISIBLE));
		pdfViewer.setPanToolButtonVisible(
				widgetStore.getBooleanSetting(PAN_TOOL_BUTTON_VISIBLE));
		pdfViewer.setTextSelectToolButtonVisible(
				widgetStore.getBooleanSetting(TEXT_SELECT_TOOL_BUTTON_VISIBLE));
		pdfViewer.setZoomInToolButtonVisible(
				widgetStore.getBooleanSetting(ZOOM_IN_TOOL_BUTTON_VISIBLE));
		pdfViewer.setZoomDynamicToolButtonVisible(
				widgetStore.getBooleanSetting(ZOOM_DYNAMIC_TOOL_BUTTON_VISIBLE));
		pdfViewer.setSelectToolButtonVisible(
				widgetStore.getBooleanSetting(SELECT_TOOL_BUTTON_VISIBLE));
		pdfViewer.setHighlightAnnotationToolButtonVisible(
				widgetStore.getBooleanSetting(HIGHLIGHT_ANNOTATION_TOOL_BUTTON_VISIBLE));
		pdfViewer.setTextAnnotationToolButtonVisible(
				widgetStore.getBooleanSetting(TEXT_ANNOTATION_TOOL_BUTTON_VISIBLE));

		// Group toolbar flags are applied only after all twenty-four button flags are set.
		pdfViewer.setUtilityToolBarVisible(
				widgetStore.getBooleanSetting(UTILITY_TOOL_BAR_VISIBLE));
		pdfViewer.setPageNavigationToolBarVisible(
				widgetStore.getBooleanSetting(PAGE_NAV_TOOL_BAR_VISIBLE));
		pdfViewer.setZoomToolBarVisible(
				widgetStore.getBooleanSetting(ZOOM_TOOL_BAR_VISIBLE));
		pdfViewer.setFitToolBarVisible(
				widgetStore.getBooleanSetting(FIT_TOOL_BAR_VISIBLE));
		pdfViewer.setRotateToolBarVisible(
				widgetStore.getBooleanSetting(ROTATE_TOOL_BAR_VISIBLE));
		pdfViewer.setToolToolBarVisible(
				widgetStore.getBooleanSetting(TOOL_TOOL_BAR_VISIBLE));
		pdfViewer.setAnnotationToolBarVisible(
				widgetStore.getBooleanSetting(ANNOTATION_TOOL_BAR_VISIBLE));
		// The main toolbar flag is applied last, after every button and group flag has been set.
		pdfViewer.setToolBarVisible(
				widgetStore.getBooleanSetting(TOOL_BAR_VISIBLE));
	}

}
