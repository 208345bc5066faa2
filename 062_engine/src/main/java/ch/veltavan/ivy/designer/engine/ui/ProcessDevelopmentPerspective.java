/*
 * Defines the initial layout of the process development perspective: the editor area in the
 * middle, surrounded by four view folders for projects, the engine browser, debugging, logs and
 * properties.
 */
package ch.veltavan.ivy.designer.engine.ui;

import ch.veltavan.ivy.designer.market.view.MarketView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

@SuppressWarnings("restriction")
public class ProcessDevelopmentPerspective implements IPerspectiveFactory
{
  private static final String ID_PROCESS_TEMPLATE = "ch.veltavan.ivy.designer.process.ui.ProcessTemplateView";
  private static final String ID_EXPRESSION_VIEW = "org.eclipse.debug.ui.ExpressionView";
  private static final String ID_VARIABLE_VIEW = "org.eclipse.debug.ui.VariableView";
  private static final String ID_BREAKPOINT_VIEW = "org.eclipse.debug.ui.BreakpointView";
  private static final String ID_DEBUG_VIEW = "org.eclipse.debug.ui.DebugView";

  public static final String ID = "ch.veltavan.ivy.designer.engine.ui.processDevelopmentPerspective";
  private static final String BOTTOM_LEFT = "bottomLeft";
  private static final String BOTTOM_RIGHT = "bottomRight";
  private static final String TOP_LEFT = "topLeft";
  

  @Override
  public void createInitialLayout(IPageLayout layout)
  {
    layout.setEditorAreaVisible(true);
    // Not fixed, so users can move and close the views.
    layout.setFixed(false);
    
    // This split comes first, so the folder spans the full window width. In a vertical split the
    // top part keeps the ratio, so the editor keeps 75% of the height and this folder gets the
    // bottom 25%.
    IFolderLayout bottomLeft = layout.createFolder(BOTTOM_LEFT, IPageLayout.BOTTOM, 0.75f, IPageLayout.ID_EDITOR_AREA);
    bottomLeft.addView("org.eclipse.ui.views.ProblemView");
    bottomLeft.addView(ID_DEBUG_VIEW);
    bottomLeft.addView("org.eclipse.ui.views.PropertySheet");
    bottomLeft.addView(ID_PROCESS_TEMPLATE);

    // Splits bottomLeft itself, so each bottom folder gets 50% of the bottom strip.
    IFolderLayout bottomRight = layout.createFolder(BOTTOM_RIGHT, IPageLayout.RIGHT, 0.5f, BOTTOM_LEFT);
    bottomRight.addView("ch.veltavan.ivy.designer.engine.ui.engineRuntimeLogView");
    bottomRight.addView("ch.veltavan.ivy.designer.engine.ui.engineHistoryView");
    bottomRight.addView(ID_BREAKPOINT_VIEW);
    bottomRight.addView(ID_VARIABLE_VIEW);
    bottomRight.addView(ID_EXPRESSION_VIEW);
    bottomRight.addView("ch.veltavan.ivy.designer.process.ui.ProcessEnginePerformanceView");
    bottomRight.addView("com.foosbar.mailsnag.views.MessagesView");

    // The left part keeps 0.6, so the editor area keeps 60% of the top width and this folder takes
    // 40%.
    IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, 0.6f, IPageLayout.ID_EDITOR_AREA);
    topRight.addView(EngineWebBrowserView.ID);
    topRight.addView("org.eclipse.ui.views.ContentOutline");
    topRight.addView(MarketView.VIEW_ID);
    
    // Because it is created after topRight, it takes the left 25% of the editor's remaining 60%.
    // That is 15% of the full width, which leaves the editor 45%.
    IFolderLayout topLeft = layout.createFolder(TOP_LEFT, IPageLayout.LEFT, 0.25f, IPageLayout.ID_EDITOR_AREA);
    topLeft.addView("ch.veltavan.ivy.designer.project.ui.ProjectView");
    topLeft.addView("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart");
  }
}
