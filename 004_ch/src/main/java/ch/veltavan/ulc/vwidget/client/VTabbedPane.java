package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.util.StringUtils;

import com.solvozo.base.client.UITabbedPane;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;

public class VTabbedPane extends UITabbedPane.BasicTabbedPane
{

  // unabbreviated tab titles by tab index
  private Map<Integer, String> fullTitleMap = new WeakHashMap<>();

  public VTabbedPane(UITabbedPane uiTabbedPane)
  {
    super(uiTabbedPane);
  }

  @SuppressWarnings("javadoc")
  public void setTabWidth(int pTabWidth)
  {
    for (int tabIndex = 0; tabIndex < getTabCount(); tabIndex++)
    {
      setTabWidth(tabIndex, pTabWidth);

    }
  }

  @SuppressWarnings("javadoc")
  public void setTabWidth(int pIndex, int pTabWidth)
  {
    // Null if no title was ever set for this index through insertTab or setTitleAt.
    String tabTitle = fullTitleMap.get(pIndex);
    // A width of zero or less restores the unabbreviated title.
    if (pTabWidth > 0)
    {
      FontMetrics fontMetrics = getFontMetrics(getFont());
      // The full title is abbreviated and padded to fit pTabWidth pixels in the current font.
      tabTitle = StringUtils.abbreviateAndRightPad(tabTitle, fontMetrics, pTabWidth);
      super.setTitleAt(pIndex, tabTitle);
    }
    else
    {
      super.setTitleAt(pIndex, tabTitle);
    }
  }

  @Override
  public void setTitleAt(int pIx, String pTitle)
  {
    super.setTitleAt(pIx, pTitle);
    // Keeps the full text so later width changes can abbreviate from the original rather than an
    // already shortened title.
    fullTitleMap.put(pIx, pTitle);
  }

  @Override
  public void insertTab(String pTitle, Icon pIcon, Component pComponent, String pTip, int pIx)
  {
    super.insertTab(pTitle, pIcon, pComponent, pTip, pIx);
    // A component already in the pane was removed first, so its tab may stand before pIx.
    int insertedIndex = (pComponent == null) ? pIx : indexOfComponent(pComponent);
    // The titles of the following tabs move up one index together with their tabs.
    for (int tabIndex = getTabCount() - 1; tabIndex > insertedIndex; tabIndex--)
    {
      String title = fullTitleMap.remove(tabIndex - 1);
      if (title != null)
      {
        fullTitleMap.put(tabIndex, title);
      }
    }
    // addTab comes here too, so every title given with a new tab is kept in full.
    fullTitleMap.put(insertedIndex, pTitle);
  }

  @Override
  public void removeTabAt(int pIx)
  {
    super.removeTabAt(pIx);
    fullTitleMap.remove(pIx);
    // The titles of the following tabs move down one index together with their tabs.
    for (int tabIndex = pIx; tabIndex < getTabCount(); tabIndex++)
    {
      String title = fullTitleMap.remove(tabIndex + 1);
      if (title != null)
      {
        fullTitleMap.put(tabIndex, title);
      }
    }
  }
}
