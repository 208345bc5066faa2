/*
 * Extends the ICEpdf view builder so that the panels, tool bars and named buttons it builds are
 * handed to a VSwingController and given fixed names or sizes. Each build override calls the
 * superclass first, then stores the result on the controller through a setter before returning it,
 * so the controller keeps references to these parts after the view is built. buildCompleteToolBar
 * puts the property-enabled sections into one tool bar. It calls the section overrides of this
 * class, so each section it adds is also registered. getVSwingController casts the inherited
 * viewerController, so the overrides depend on the controller passed to the constructor.
 */
package ch.veltavan.ulc.vwidget.client.pdf;

import ch.veltavan.ulc.vwidget.client.WrappingLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

/**
 * <p>This class have all the logic to build the viewer panel and the status panel</p>
 */
public class ExtendedSwingViewBuilder extends SwingViewBuilder
{

    /**
     * Image name passed to makeToolbarToggleButton for the icon of the text annotation button.
     */
    private static final String TEXT_ANNOT = "text_annot";
    
    /**
     * Message bundle keys that supply the localized tooltip and label of the text annotation
     * button.
     */
    private static final String VIEWER_TOOLBAR_TOOL_TEXT_ANNO_TOOLTIP = "viewer.toolbar.tool.textAnno.tooltip";
    private static final String VIEWER_TOOLBAR_TOOL_TEXT_ANNO_LABEL = "viewer.toolbar.tool.textAnno.label";
    
    /**
     * Property defining the visibility of the annotation tool bar items.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_ANNOTATION = "application.toolbar.show.annotation";
    
    /**
     * Property defining the visibility of the tool tool bar items.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_TOOL = "application.toolbar.show.tool";
    
    /**
     * Property defining the visibility of the rotate tool bar items.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_ROTATE = "application.toolbar.show.rotate";

    /**
     * Property defining the visibility of the fit tool bar items.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_FIT = "application.toolbar.show.fit";

    /**
     * Property defining the visibility of the zoom tool bar items.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_ZOOM = "application.toolbar.show.zoom";

    /**
     * Property defining the visibility of the page navigation tool bar items in the window.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_PAGENAV = "application.toolbar.show.pagenav";

    /**
     * Property defining the visibility of the utility tool bar items in the window.
     */
    private static final String APPLICATION_TOOLBAR_SHOW_UTILITY = "application.toolbar.show.utility";
    
    /**
     * Name given to the status panel
     */
    private static final String STATUS_PANEL_NAME = "statusPanel";
    /**
     * Name given to the toolBar
     */
    private static final String TOOLBAR_NAME = "toolBar";
    
    /**
     * Name given to the fitPageButton
     */
    public static final String FIT_PAGE_BUTTON_NAME = "fitPageButton";
    /**
     * Name given to the fitWidthButton
     */
    public static final String FIT_WIDTH_BUTTON_NAME = "fitWidthButton";
    /**
     * Name given to the fitActualSizeButton
     */
    public static final String FIT_ACTUAL_SIZE_BUTTON_NAME = "fitActualSizeButton";
    /**
     * Name given to the saveFileAsButton
     */
    public static final String SAVE_FILE_AS_BUTTON_NAME = "saveFileAsButton";
    
    /**
     * Only a VSwingController is accepted here, so getVSwingController's cast holds for a
     * controller set through this constructor.
     */
    public ExtendedSwingViewBuilder(VSwingController controller)
    {
        super(controller);
    }
    
    @Override
    public JPanel buildViewerPanel()
    {
        // The controller gets the panel as soon as it is built, before any caller sees it.
        JPanel viewerPanel = super.buildViewerPanel();
        // Give an easy access to the viewer panel
        getVSwingController().setViewerPanel(viewerPanel);
        return viewerPanel;
    }

    @Override
    public JPanel buildStatusPanel()
    {
        JPanel statusPanel = super.buildStatusPanel();
        // The fixed name lets other code find the status panel through Component.getName.
        statusPanel.setName(STATUS_PANEL_NAME);
        // Give an easy access to the status panel through the vSwingController
        getVSwingController().setStatusPanel(statusPanel);
        return statusPanel;
    }
    
    /**
     * Casts the inherited viewerController. Every build override calls its setters, so those
     * overrides depend on the controller being a VSwingController.
     */
    public VSwingController getVSwingController() {
        return (VSwingController)viewerController;
    }
    
    /**
     * <p>Builds the complete tool bar with a wrapping layout and registers
     * it and its parts at the controller</p>
     */
    public JToolBar buildCompleteToolBar(boolean embeddableComponent) {
        // The override refuses every layout except a WrappingLayout. This includes the default
        // layout JToolBar's own constructor installs, so no later setLayout call can replace the
        // wrapping layout set just below.
        JToolBar toolbar = new JToolBar() {
            private static final long serialVersionUID = 1L;
            // Only a WrappingLayout is accepted, any other layout is ignored
            @Override
            public void setLayout(LayoutManager mgr) {
                if (mgr instanceof WrappingLayout) {
                    super.setLayout(mgr);
                }
            }
        };
        // Installs the one layout the override lets through; the three arguments are passed as
        // given.
        toolbar.setLayout(new WrappingLayout(0, 0, 0));

        commonToolBarSetup(toolbar, true);
        // Must run before the property checks below, which all read propertiesManager.
        doubleCheckPropertiesManager();

        // Sections are appended in fixed order (utility, page navigation, zoom, fit, rotate, tool,
        // annotation) and only when their property is true. Since the section builders are this
        // class's overrides, each added section is also stored on the controller.
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_UTILITY)) {
            addToToolBar(toolbar,buildUtilityToolBar(embeddableComponent, propertiesManager));
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_PAGENAV)) {
            addToToolBar(toolbar,buildPageNavigationToolBar());
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_ZOOM)) {
            addToToolBar(toolbar,buildZoomToolBar());
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_FIT)) {
            addToToolBar(toolbar,buildFitToolBar());
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_ROTATE)) {
            addToToolBar(toolbar,buildRotateToolBar());
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_TOOL)) {
            addToToolBar(toolbar,buildToolToolBar());
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
            APPLICATION_TOOLBAR_SHOW_ANNOTATION)) {
            addToToolBar(toolbar,buildAnnotationlToolBar());
        }

        // If every section property is false, nothing was added and the method returns null, so
        // callers must handle a null tool bar.
        if (toolbar.getComponentCount() == 0) {
            toolbar = null;
        }
        
        // The tool bar is named and registered only when a controller exists and the tool bar is
        // not null; otherwise it is just returned.
        if  (viewerController != null && toolbar != null) {
            toolbar.setName(TOOLBAR_NAME);
            viewerController.setCompleteToolBar(toolbar);
        }
        
        return toolbar;
    }
    
    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildRotateToolBar()
     */
    @Override
    public JToolBar buildRotateToolBar()
    {
        // Every section override follows the same pattern: build with the superclass, store on the
        // controller, return. This happens whether the call comes from buildCompleteToolBar or
        // from the superclass.
        JToolBar rotateToolBar = super.buildRotateToolBar();
        getVSwingController().setRotateToolBar(rotateToolBar);
        return rotateToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildZoomToolBar()
     */
    @Override
    public JToolBar buildZoomToolBar()
    {
        // Stores the zoom tool bar on the controller so it can be reached after building.
        JToolBar zoomToolBar = super.buildZoomToolBar();
        getVSwingController().setZoomToolBar(zoomToolBar);
        return zoomToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildFitToolBar()
     */
    @Override
    public JToolBar buildFitToolBar()
    {
        // Stores the fit tool bar on the controller for later access.
        JToolBar fitToolBar = super.buildFitToolBar();
        getVSwingController().setFitToolBar(fitToolBar);
        return fitToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildUtilityToolBar(boolean, org.icepdf.ri.util.PropertiesManager)
     */
    @Override
    public JToolBar buildUtilityToolBar(boolean embeddableComponent, PropertiesManager propertiesManager)
    {
        // Both arguments are passed unchanged to the superclass; only the resulting tool bar is
        // registered.
        JToolBar utilityToolBar = super.buildUtilityToolBar(embeddableComponent, propertiesManager);
        getVSwingController().setUtilityToolBar(utilityToolBar);
        return utilityToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildPageNavigationToolBar()
     */
    @Override
    public JToolBar buildPageNavigationToolBar()
    {
        // Stores the page navigation tool bar on the controller for later access.
        JToolBar pageNavigationToolBar = super.buildPageNavigationToolBar();
        getVSwingController().setPageNavigationToolBar(pageNavigationToolBar);
        return pageNavigationToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildToolToolBar()
     */
    @Override
    public JToolBar buildToolToolBar()
    {
        // Stores the tool tool bar on the controller for later access.
        JToolBar toolToolBar = super.buildToolToolBar();
        getVSwingController().setToolToolBar(toolToolBar);
        return toolToolBar;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildAnnotationlToolBar()
     */
    @Override
    public JToolBar buildAnnotationlToolBar()
    {
        // Stores the annotation tool bar on the controller for later access.
        JToolBar annotationToolBar = super.buildAnnotationlToolBar();
        getVSwingController().setAnnotationToolBar(annotationToolBar);
        return annotationToolBar;
    }

    @Override
    public JComboBox<?> buildZoomCombBox() {
        JComboBox<?> tmp = super.buildZoomCombBox();
        // Setting the preferred and the maximum size to the same 85 by 25 pixels keeps the combo
        // box at that size, even when a layout would grow components toward their maximum.
        tmp.setPreferredSize(new Dimension(85, 25));
        tmp.setMaximumSize(new Dimension(85, 25));
        return tmp;
    }

    @Override
    public JTextField buildCurrentPageNumberTextField() {
        JTextField tfdCurrentPageNumber = super.buildCurrentPageNumberTextField();
        // The page number field is held at 60 by 25 pixels the same way, with its preferred and
        // maximum sizes equal.
        tfdCurrentPageNumber.setPreferredSize(new Dimension(60, 25));
        tfdCurrentPageNumber.setMaximumSize(new Dimension(60, 25));
        return tfdCurrentPageNumber;
    }
    
    /**
     * Builds a text annotation toggle button from the localized label and tooltip, with imageSize
     * passed through unchanged for the icon.
     */
    public JToggleButton buildTextAnnotationToolButton(String imageSize) {
        JToggleButton tmp = makeToolbarToggleButton(
            messageBundle.getString(VIEWER_TOOLBAR_TOOL_TEXT_ANNO_LABEL),
            messageBundle.getString(VIEWER_TOOLBAR_TOOL_TEXT_ANNO_TOOLTIP),
            TEXT_ANNOT, imageSize, buttonFont);
        
        // The button is stored on the controller only when both exist; the caller always gets the
        // button back.
        if(viewerController != null && tmp != null) {
            viewerController.setTextAnnotationToolButton(tmp);
        }
        return tmp;
    }

    @Override
    protected JButton makeToolbarButton(String title, String toolTip, String imageName, String imageSize, Font font) {
        JButton tmp = super.makeToolbarButton(title, toolTip, imageName, imageSize, font);
        // Raising the minimum size to the preferred size stops a shrinking layout from squeezing a
        // button below its natural size.
        tmp.setMinimumSize(tmp.getPreferredSize());
        return tmp;
    }

    @Override
    protected JToggleButton makeToolbarToggleButton(String title, String toolTip, String imageName, String imageSize, Font font) {
        JToggleButton tmp = super.makeToolbarToggleButton(title, toolTip, imageName, imageSize, font);
        // Toggle buttons get the same floor, with the minimum size set to the preferred size.
        tmp.setMinimumSize(tmp.getPreferredSize());
        return tmp;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildFitActualSizeButton()
     */
    @Override
    public JToggleButton buildFitActualSizeButton()
    {
        JToggleButton button = super.buildFitActualSizeButton();
        // The public name constants let other code find these buttons by Component.getName.
        button.setName(FIT_ACTUAL_SIZE_BUTTON_NAME);
        return button;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildFitWidthButton()
     */
    @Override
    public JToggleButton buildFitWidthButton()
    {
        JToggleButton button = super.buildFitWidthButton();
        // Names the fit width button for lookup by name.
        button.setName(FIT_WIDTH_BUTTON_NAME);
        return button;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildFitPageButton()
     */
    @Override
    public JToggleButton buildFitPageButton()
    {
        JToggleButton button = super.buildFitPageButton();
        // Names the fit page button for lookup by name.
        button.setName(FIT_PAGE_BUTTON_NAME);
        return button;
    }

    /* (non-Javadoc)
     * @see org.icepdf.ri.common.SwingViewBuilder#buildSaveAsFileButton()
     */
    @Override
    public JButton buildSaveAsFileButton()
    {
        JButton button = super.buildSaveAsFileButton();
        // Names the save as button for lookup by name.
        button.setName(SAVE_FILE_AS_BUTTON_NAME);
        return button;
    }
 
}
