/*
 * Shared base for chart components: it builds the Swing chart panel from a configuration map and
 * holds the 3D flag, subtitles, popup menu and chart builder. It also turns chart mouse activity
 * into events. createBasicObject calls initUIConfig, then the subclass's createChartPanel, then
 * setUIProperties, so the configuration state exists before the panel is built. After
 * initialization, a mouse listener is attached to the panel. A click on an entity that the
 * subclass supports may open the popup menu, and is then forwarded through fireEventULC with
 * details from the subclass's getEntityInfo.
 */
package ch.veltavan.ulc.vwidget.chart.client;

import ch.veltavan.ulc.vwidget.chart.client.builder.VChartBuilder;
import ch.veltavan.ulc.vwidget.chart.client.data.IVChartData;
import ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIPopupMenu;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.title.TextTitle;

public abstract class UIVChart extends UIComponent implements IVChartData
{
  /**
   * This is a boxed flag. initUIConfig replaces it with the CHART_DIMENSION entry, which is null
   * when the map lacks that key.
   */
  private Boolean fIs3DChart = false;
  private List<TextTitle> fSubTitles;
  private JPopupMenu popupMenu;
  private VChartBuilder<JFreeChart, VChartPanel> fChartBuilder;

  public UIVChart()
  {
    super();
    fSubTitles = new ArrayList<TextTitle>();
  }

  public Boolean is3DChart()
  {
    return fIs3DChart;
  }

  public void setIs3DChartProp(Boolean aIs3DChart)
  {
    this.fIs3DChart = aIs3DChart;
  }

  public List<TextTitle> getSubTitles()
  {
    return fSubTitles;
  }

  protected void initUIConfig(Map<String, Object> aConfigs)
  {
    this.fIs3DChart = (Boolean)aConfigs.get("CHART_DIMENSION");
  }

  /**
   * Only the underlying Swing menu is kept. A null argument throws a NullPointerException here.
   */
  public void setComponentPopupMenu(UIPopupMenu aComponentPopupMenu)
  {
    popupMenu = aComponentPopupMenu.getBasicPopupMenu();
  }

  private void showPopupMenu(int aX, int aY)
  {
    if (null != popupMenu)
    {
      popupMenu.show(getBasicObject(), aX, aY);
    }
  }

  protected abstract Map<String, Object> getEntityInfo(ChartEntity aChartEntity);

  @Override
  public void postInitializeState()
  {
    // The cast requires the panel returned by createChartPanel to be a ChartPanel.
    super.postInitializeState();
    ((ChartPanel)getBasicObject()).addChartMouseListener(new BaseChartMouseAdapter());
  }

  class BaseChartMouseAdapter implements ChartMouseListener
  {
    public BaseChartMouseAdapter()
    {
    }

    @Override
    public void chartMouseClicked(org.jfree.chart.ChartMouseEvent aEvent)
    {
      // Clicks on empty chart space and on unsupported entities produce no event at all.
      if (aEvent.getEntity() == null)
      {
        return;
      }
      else
      {
        if (!isMouseListenerSupported(aEvent.getEntity()))
        {
          return;
        }
        else
        {
          // A right-button single click shows the popup at the click point, and the event below is
          // still fired for that same click.
          if (isPopupTrigger(aEvent))
          {
            showPopupMenu(aEvent.getTrigger().getPoint().x, aEvent.getTrigger().getPoint().y);
          }
          // The payload carries the AWT button and click count, the clicked entity itself and the
          // subclass's position details.
          Map<String, Object> props = new HashMap<String, Object>();
          props.put("button", aEvent.getTrigger().getButton());
          props.put("clickCount", aEvent.getTrigger().getClickCount());
          props.put("value", aEvent.getEntity());
          props.put("entityInfo", getEntityInfo(aEvent.getEntity()));
          fireEventULC("mouseEvent", "mouseClicked", new Object[] { props });
        }
      }
    }

    @Override
    public void chartMouseMoved(org.jfree.chart.ChartMouseEvent aEvent)
    {
      // The hand cursor marks exactly the entities that would fire a click event.
      if (null != aEvent.getEntity() && isMouseListenerSupported(aEvent.getEntity()))
      {
        setCursor(Cursor.HAND_CURSOR);
      }
      else
      {
        setCursor(Cursor.DEFAULT_CURSOR);
      }
    }
  }

  protected abstract boolean isMouseListenerSupported(ChartEntity aChartEntity);

  /**
   * Returns false when no popup menu is set, so clicks never try to show one. The click count of 1
   * excludes double right-clicks.
   */
  protected boolean isPopupTrigger(ChartMouseEvent aEvent)
  {
    return null != popupMenu && null != aEvent.getTrigger() && aEvent.getTrigger().getButton() == MouseEvent.BUTTON3 && aEvent.getTrigger()
            .getClickCount() == 1;
  }

  @Override
  public VChartPanel getBasicObject()
  {
    return (VChartPanel)super.getBasicObject();
  }

  @Override
  protected Object createBasicObject(Object[] someArguments)
  {
    // The first argument is taken as the configuration map without a check. initUIConfig must run
    // before the panel exists, and setUIProperties needs the panel that createChartPanel created.
    Map<String, Object> configMap = (Map<String, Object>)someArguments[0];
    initUIConfig(configMap);
    VChartPanel chartPanel = createChartPanel();
    setUIProperties(chartPanel, configMap);
    return chartPanel;
  }

  protected void setUIProperties(VChartPanel aChartPanel, Map<String, Object> aConfigMap)
  {
    aChartPanel.setNoDataMessage((String)aConfigMap.get("NO_DATA_MESSAGE"));
    aChartPanel.setNoDataMessageFont((Font)aConfigMap.get("NO_DATA_MESSAGE_FONT"));
    aChartPanel.setNoDataMessageForeground((Color)aConfigMap.get("NO_DATA_MESSAGE_COLOR"));
    aChartPanel.setTitleAlignment((String)aConfigMap.get("TITLE_ALIGNMENT"));
    aChartPanel.setTitleFont((Font)aConfigMap.get("TITLE_FONT"));
    aChartPanel.setTitleForeground((Color)aConfigMap.get("TITLE_FOREGROUND"));
    aChartPanel.setSubtitleAlignment((String)aConfigMap.get("SUBTITLE_ALIGNMENT"));
    aChartPanel.setSubtitleFont((Font)aConfigMap.get("SUBTITLE_FONT"));
    aChartPanel.setSubtitleForeground((Color)aConfigMap.get("SUBTITLE_FOREGROUND"));
    aChartPanel.setShadowVisible((Boolean)aConfigMap.get("SHADOW_VISIBILITY"));
    aChartPanel.setChartInsets((Insets)aConfigMap.get("INSETS"));
    aChartPanel.setForeground((Color)aConfigMap.get("FOREGROUND"));
    aChartPanel.setLegendVisible((Boolean)aConfigMap.get("LEGEND_VISIBILITY"));
    aChartPanel.setLegendForeground((Color)aConfigMap.get("LEGEND_FOREGROUND"));
    aChartPanel.setLegendFont((Font)aConfigMap.get("LEGEND_FONT"));
  }

  protected abstract VChartPanel createChartPanel();

  protected abstract List<?> getWidgetModelList();

  protected VChartBuilder<JFreeChart, VChartPanel> getChartBuilder()
  {
    return this.fChartBuilder;
  }

  protected void setChartBuilder(VChartBuilder<JFreeChart, VChartPanel> aChartBuilder)
  {
    this.fChartBuilder = aChartBuilder;
  }
}
