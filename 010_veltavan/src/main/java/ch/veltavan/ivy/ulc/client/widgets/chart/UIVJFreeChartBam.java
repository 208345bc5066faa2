package ch.veltavan.ivy.ulc.client.widgets.chart;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.ChartThemeManagerBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;

import com.solvozo.base.client.UIPopupMenu;
import com.solvozo.base.client.chart.ChartMouseListenerAdapter;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.title.TextTitle;

/**
 * Manages UI widget of chart type which use JFreeChart.
 */
public abstract class UIVJFreeChartBam extends
    UIVAbstractWidgetBam<VAbstractChartPanelBam, ChartEntity>{

  protected JPopupMenu popupMenu;
  
  protected boolean showPopup;
  
  /**
   * Sets client-side popup menu of this component
   * @param componentPopupMenu popup menu
   */
  public void setComponentPopupMenu(UIPopupMenu componentPopupMenu) {
    // A null argument throws NullPointerException; the menu cannot be cleared through this method.
    this.popupMenu = componentPopupMenu.getBasicPopupMenu();
  }
  
  /**
   * Shows popup menu
   * @param x x-coordinate
   * @param y y-coordinate
   */
  private void showPopupMenu(int x, int y) {
    if (popupMenu != null) {
      // Coordinates are relative to the basic object panel.
      popupMenu.show(getBasicObject(), x, y);
    }
  }
  
  /**
   * Sets whether to support popup menu or not
   * @param showPopup whether to support popup menu or not
   */
  public void setShowPopup(boolean showPopup) {
    this.showPopup = showPopup;
  }
  
  /**
   * Add sub-title
   * @param title title content
   */
  public void addSubtitle(String title) {
    TextTitle subTitle = new TextTitle(title, Font.decode("PLAIN"));
    // The colour comes from whichever theme is current when this method is called.
    subTitle.setPaint(ChartThemeManagerBam.getInstance().getCurrentThemeColor().getTextTitleColor());
    getBasicObject().getChart().addSubtitle(subTitle);
  }

  /**
   * Checks whether a chart entity supports mouse listener.
   * @param chartEntity a chart entity
   * @return whether a chart entity supports mouse listener.
   */
  protected abstract boolean isMouseListenerSupported(ChartEntity chartEntity);
  
  /**
   * Gets detail information of a chart entity.
   * @param chartEntity a chart entity
   * @return a map that contains detail information
   */
  protected abstract Map<String, Object> getEntityInfo(ChartEntity chartEntity);
  
  @Override
  protected Component getDnDSupportComponent() {
    return getBasicObject().getChartPanel();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void postInitializeState() {
    // The base setup runs first; subclasses add their own listeners after calling this method.
    super.postInitializeState();
    ((ChartPanel) getBasicObject().getChartPanel()).addChartMouseListener(new ChartMouseListenerAdapter() {
      @Override
      public void chartMouseClicked(ChartMouseEvent event) {
        // Clicks on empty space or on unsupported entities send nothing to the server.
        if (event.getEntity() != null && isMouseListenerSupported(event.getEntity())) {
          updateDataMap();
          // The popup is shown in addition to the click event below, not instead of it.
          if (isPopupTrigger(event)) {          
            showPopupMenu(event.getTrigger().getPoint().x, event.getTrigger().getPoint().y);
          }
          Map<String, Object> props = new HashMap<String, Object>();
          // Subclass extras go in first, so the fixed keys button, clickCount, value and
          // entityInfo overwrite any entries with the same names.
          addExtraProp(event.getEntity(), props);
          props.put("button", event.getTrigger().getButton());
          props.put("clickCount", event.getTrigger().getClickCount());
          props.put("value", event.getEntity());
          props.put("entityInfo", getEntityInfo(event.getEntity()));
          fireEventULC("MouseEventBam", "mouseClicked", new Object[] { props });
        }
      }
    });
  }
  
   /**
    * Checks whether a mouse event is popup trigger
    * @param event a mouse event
    * @return whether a mouse event is popup trigger
    */
   protected boolean isPopupTrigger(ChartMouseEvent event) {
     if (popupMenu != null  && showPopup) {
       // Needs a menu, showPopup enabled and a single right-button click. A double right-click is
       // not a popup trigger.
       if (event.getTrigger() != null && event.getTrigger().getButton() == MouseEvent.BUTTON3 && event.getTrigger().getClickCount() == 1)
       {
         return true;
       }
     }
     return false;
   }
}
