package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.IDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Server half of the preference tab of the widget library (client: VPreferenceTab): a list of
 * titles with icons beside the component of the selected one, as in a preferences dialog. The
 * client reports the tab the user selects.
 */
public class ULCVPreferenceTab extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private final List<String> fTitles = new ArrayList<>();
  private final List<ULCIcon> fIcons = new ArrayList<>();
  private int fSelectedTabIndex = -1;

  public ULCVPreferenceTab()
  {
    super();
  }

  /**
   * Adds a tab at the end; the first tab added is selected.
   */
  public void addTab(String title, ULCIcon icon, ULCComponent component)
  {
    fTitles.add(title);
    fIcons.add(icon);
    add(component, new Object[] {title, icon});
    if (fSelectedTabIndex < 0)
    {
      setSelectedTabIndex(0);
    }
  }

  @Override
  public void remove(ULCComponent component)
  {
    int index = indexOf(component);
    if (index >= 0)
    {
      fTitles.remove(index);
      fIcons.remove(index);
      super.remove(component);
      if (fSelectedTabIndex >= getComponentCount())
      {
        setSelectedTabIndex(getComponentCount() - 1);
      }
    }
  }

  /**
   * @return the index of the selected tab, -1 if there is none
   */
  public int getSelectedTabIndex()
  {
    return fSelectedTabIndex;
  }

  /**
   * Selects the tab of the component; a component that is no tab is ignored.
   */
  public void setSelectedTab(ULCComponent component)
  {
    int index = indexOf(component);
    if (index >= 0)
    {
      setSelectedTabIndex(index);
    }
  }

  private void setSelectedTabIndex(int index)
  {
    int old = fSelectedTabIndex;
    fSelectedTabIndex = index;
    setStateUI("selectedTabIndex", old, index);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("selectedTabIndex", fSelectedTabIndex);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ulc.vwidget.client.VPreferenceTab";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCVPreferenceTabDispatcher(this);
  }

  /**
   * Takes the tab the user selected on the client.
   */
  protected static class ULCVPreferenceTabDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCVPreferenceTabDispatcher(ULCVPreferenceTab tab)
    {
      super(tab);
    }

    public void updateSelectedTabIndex(Integer index)
    {
      ((ULCVPreferenceTab) getComponent()).fSelectedTabIndex = index;
    }
  }
}
