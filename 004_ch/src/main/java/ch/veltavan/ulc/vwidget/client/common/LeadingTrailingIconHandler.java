/*
 * Places optional clickable icons at the leading and trailing edges of a text field. Each icon
 * label sits alone, as component 0, in a null-layout panel that is a child of the field.
 * updateIconAreas sizes and positions these panels from the field's insets, and
 * calculateIconBounds reports how much text indent they need. init must run first, because setting
 * an icon reads the field's state and casts the field to IVTextField to wire the click listener.
 * Whether a panel is shown combines a per-side flag, set when an icon is assigned, with the state
 * that callers pass in.
 */
package ch.veltavan.ulc.vwidget.client.common;

import ch.veltavan.ulc.vwidget.client.IVTextField;
import ch.veltavan.ulc.vwidget.client.ScalableLabel;
import ch.veltavan.ulc.vwidget.client.UIVTextField;

import com.solvozo.base.client.UIIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class LeadingTrailingIconHandler
{

  /**
   * Minimum gap in pixels between an icon and the text; it is also the floor for the panel's
   * padding on the side facing the text.
   */
  public static final int MIN_SPACE_ICON_AND_TEXT = 3;

  private static final Dimension ZERO_DIMENSION = new Dimension(0, 0);

  private static final String LEADING_ICON = "LEADING_ICON";
  private static final String TRAILING_ICON = "TRAILING_ICON";

  /**
   * Becomes true once an icon is set on that side; the display setters can only show a panel whose
   * flag is true.
   */
  private boolean fLeadingIconVisible;
  private boolean fTrailingIconVisible;
  
  private JPanel fLeadingPanel;
  private JPanel fTrailingPanel;
  /**
   * Padding in pixels around the icon inside its panel, used when the icon areas are laid out.
   */
  private int fExtraPadding = 0;

  private JTextField fTextField;
  private boolean fIsNimbusLnF;

  public LeadingTrailingIconHandler()
  {
  }

  public void init(JTextField vTextField, boolean isNimbusLnF)
  {
    this.fTextField = vTextField;
    this.fIsNimbusLnF = isNimbusLnF;
  }

  /**
   * Shows each panel only if the caller allows it and that side has an icon; passing false hides
   * both panels.
   */
  public void setIconsVisible(boolean iconVisible)
  {
    setIconVisible(fLeadingPanel, iconVisible && fLeadingIconVisible);
    setIconVisible(fTrailingPanel, iconVisible && fTrailingIconVisible);
  }

  public void setLeadingIconDisplay(boolean iconVisible)
  {
    setIconVisible(fLeadingPanel, iconVisible && fLeadingIconVisible);
  }
  
  public void setTrailingIconDisplay(boolean iconVisible)
  {
    setIconVisible(fTrailingPanel, iconVisible && fTrailingIconVisible);
  }
  
  /**
   * Unlike the display setters, this shows or hides the trailing panel straight from mode, without
   * checking whether the field is editable or enabled.
   */
  public void setTrailingIconVisible(boolean mode)
  {
    this.fTrailingIconVisible = mode;
    setIconVisible(fTrailingPanel, mode);
  }
  
  public void setLeadingIcon(ScalableLabel label)
  {
    // The previous label's tooltip is copied to the new one before the panel is emptied, so
    // replacing an icon keeps its tooltip. The null layout means the label is placed only by
    // updateLeadingIconArea. The panel starts visible only while the field is both editable and
    // enabled.
    initIconLabel(label, LEADING_ICON, "performLeadingIconAction");
    
    fLeadingPanel = getLeadingPanel();
    fLeadingPanel.setName(label.getName());

    if (fLeadingPanel.getComponentCount() > 0)
    {
      label.setToolTipText(((JComponent)fLeadingPanel.getComponent(0)).getToolTipText());
    }
    removeAllComponentsInIconPanel(fLeadingPanel);
    fLeadingPanel.add(label);
    fLeadingPanel.setLayout(null);

    fLeadingIconVisible = true;
    setIconVisible(fLeadingPanel, fTextField.isEditable() && fTextField.isEnabled());
  }

  public void setTrailingIcon(ScalableLabel label)
  {
    initIconLabel(label, TRAILING_ICON, "performTrailingIconAction");
    
    fTrailingPanel = getTrailingPanel();
	fTrailingPanel.setName(label.getName());    

	if(fTrailingPanel.getComponentCount() > 0)
	{
      label.setToolTipText(((JComponent)fTrailingPanel.getComponent(0)).getToolTipText());
	}
	removeAllComponentsInIconPanel(fTrailingPanel);
	fTrailingPanel.add(label);
	fTrailingPanel.setLayout(null);
	
	fTrailingIconVisible = true;
    setIconVisible(fTrailingPanel, fTextField.isEditable() && fTextField.isEnabled());
  }
  
  private void initIconLabel(ScalableLabel iconLabel, String iconName, String actionName)
  {
    //Avoid borders and backgrounds from existing icons
    iconLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
    iconLabel.setBackground(null);
    iconLabel.setOpaque(false);
    iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    
    iconLabel.setName(iconName);
    // The current icon is kept as the normal icon so that IconMouseListener can restore it on
    // mouse exit. Each call adds a new listener, and the action name is the server method invoked
    // on a left-click.
    iconLabel.putClientProperty(IconMouseListener.NORMAL_ICON, iconLabel.getIcon());
    
    UIVTextField uiComponent = ((IVTextField)fTextField).getUIComponent();
    iconLabel.addMouseListener(new IconMouseListener(uiComponent, actionName));
  }
  
  public void setLeadingIconTooltip(String tooltip)
  {
    // Does nothing before an icon is set or after it is removed, because the label is looked up as
    // component 0.
    if ((fLeadingPanel == null) || (fLeadingPanel.getComponentCount() <= 0))
    {
      return;
    }
    JComponent iconLabel = (JComponent)fLeadingPanel.getComponent(0);
    iconLabel.setToolTipText(tooltip);
  }
  
  public void setLeadingIconMouseOver(UIIcon.BasicIcon icon)
  {
    if ((fLeadingPanel == null) || (fLeadingPanel.getComponentCount() <= 0))
    {
      return;
    }
    JComponent iconLabel = (JComponent)fLeadingPanel.getComponent(0);
    // Stored for IconMouseListener to show on hover; null leaves the current icon in place when
    // the mouse enters.
    iconLabel.putClientProperty(IconMouseListener.MOUSE_OVER_ICON, icon);
  }
  
  public void setTrailingIconTooltip(String tooltip)
  {
    if ((fTrailingPanel == null) || (fTrailingPanel.getComponentCount() <= 0))
    {
      return;
    }
    JComponent iconLabel = (JComponent)fTrailingPanel.getComponent(0);
    iconLabel.setToolTipText(tooltip);
  }
  
  public void setTrailingIconMouseOver(UIIcon.BasicIcon icon)
  {
    if ((fTrailingPanel == null) || (fTrailingPanel.getComponentCount() <= 0))
    {
      return;
    }
    JComponent iconLabel = (JComponent)fTrailingPanel.getComponent(0);
    iconLabel.putClientProperty(IconMouseListener.MOUSE_OVER_ICON, icon);
  }
  
  /**
   * Only empties the panel and leaves the flag set; isIconVisible then fails, so the next
   * updateIconAreas shrinks the panel to zero size.
   */
  public void removeLeadingIcon()
  {
    removeAllComponentsInIconPanel(fLeadingPanel);
  }
  
  public void removeTrailingIcon()
  {
    removeAllComponentsInIconPanel(fTrailingPanel);
  }
  
  public void updateIconAreas(Insets textfieldInsets)
  {
    // The panels take the field's inner height; for example, a height of 24 with top and bottom
    // insets of 2 gives 20.
    int panelHeight = fTextField.getHeight() - textfieldInsets.top - textfieldInsets.bottom;
    if (fLeadingPanel != null)
    {
      updateLeadingIconArea(textfieldInsets, panelHeight);
    }
    if (fTrailingPanel != null)
    {
      updateTrailingIconArea(textfieldInsets, panelHeight);
    }
  }

  public int getIconPadding()
  {
    return fExtraPadding;
  }

  /**
   * sets a padding around an icon, default is 0
   * 
   * @param extraPadding
   */
  public void setIconPadding(int extraPadding)
  {
    this.fExtraPadding = extraPadding;
  }

  private void removeAllComponentsInIconPanel(JPanel iconPanel)
  {
    // Null or empty panels are left untouched.
    if ((iconPanel == null) || (iconPanel.getComponentCount() <= 0))
    {
      return;
    }
    iconPanel.removeAll();
  }

  public JPanel getLeadingPanel()
  {
    if (fLeadingPanel == null)
    {
      if (fIsNimbusLnF)
      {
        return initializeIconPanelForNimbus();
      }
      // the field's getLeadingPanel asks this handler: outside Nimbus the handler keeps the field's panel
      fLeadingPanel = initializeIconPanelForNimbus();
      return fLeadingPanel;
    }
    return fLeadingPanel;
  }
  
  public JPanel getTrailingPanel()
  {
    if (fTrailingPanel == null)
    {
      if (fIsNimbusLnF)
      {
        return initializeIconPanelForNimbus();
      }
      // the field's getTrailingPanel asks this handler: outside Nimbus the handler keeps the field's panel
      fTrailingPanel = initializeIconPanelForNimbus();
      return fTrailingPanel;
    }
    return fTrailingPanel;
  }
  
  private void setIconVisible(JPanel iconPanel, boolean mode)
  {
    // Hides or shows the panel and its icon label together; a null panel, before any icon is set,
    // is ignored.
    if (iconPanel != null)
    {
      iconPanel.setVisible(mode);
      if ((iconPanel.getComponentCount() > 0) && (iconPanel.getComponent(0) != null))
      {
        iconPanel.getComponent(0).setVisible(mode);
      }
    }
  }

  private void updateLeadingIconArea(Insets textfieldInsets, int panelHeight)
  {
    if (isIconVisible(fLeadingPanel))
    {
      fLeadingPanel.setLocation(textfieldInsets.left, textfieldInsets.top);
      // extra padding is added to the border. this border will be cut off again
      // later...
      int panelWidth = panelHeight + Math.max(MIN_SPACE_ICON_AND_TEXT, fExtraPadding) - fExtraPadding;
      Dimension preferredSizeLeading = new Dimension(panelWidth, panelHeight);
      fLeadingPanel.setPreferredSize(preferredSizeLeading);
      fLeadingPanel.setSize(preferredSizeLeading);
      Component iconComponent = fLeadingPanel.getComponent(0);
      iconComponent.setLocation(fExtraPadding, fExtraPadding);
      updateIconComponentSize(iconComponent, fLeadingPanel.getSize());
    }
    else
    {
      // A hidden or empty panel collapses to zero size, so it takes no room.
      fLeadingPanel.setPreferredSize(ZERO_DIMENSION);
      fLeadingPanel.setSize(ZERO_DIMENSION);
    }
  }

  private void updateTrailingIconArea(Insets textfieldInsets, int panelHeight)
  {
    if (isIconVisible(fTrailingPanel))
    {
      // extra padding is added to the border. this border will be cut off again
      // later...
      int panelWidth = panelHeight + Math.max(MIN_SPACE_ICON_AND_TEXT, fExtraPadding) - fExtraPadding;
      // Right-aligned inside the right inset; for example, a field width of 200, a right inset of
      // 2 and a panel width of 23 give x = 175.
      int xTrailing = fTextField.getWidth() - textfieldInsets.right - panelWidth;
      int yTrailing = textfieldInsets.top;
      fTrailingPanel.setLocation(xTrailing, yTrailing);
      Dimension preferredSizeTrailing = new Dimension(panelWidth, panelHeight);
      fTrailingPanel.setPreferredSize(preferredSizeTrailing);
      fTrailingPanel.setSize(preferredSizeTrailing);
      Component iconComponent = fTrailingPanel.getComponent(0);
      // The icon is shifted right by at least the minimum gap, so on this side the gap lies
      // between the text and the icon.
      iconComponent.setLocation(Math.max(MIN_SPACE_ICON_AND_TEXT, fExtraPadding), fExtraPadding);
      updateIconComponentSize(iconComponent, fTrailingPanel.getSize());
    }
    else
    {
      fTrailingPanel.setPreferredSize(ZERO_DIMENSION);
      fTrailingPanel.setSize(ZERO_DIMENSION);
    }
  }

  private boolean isIconVisible(JPanel panel)
  {
    // A panel counts as visible only when it exists, holds a label and is itself shown, so a
    // hidden panel and a removed icon both count as not visible.
    return (panel != null) && (panel.getComponentCount() > 0) && (panel.isVisible());
  }

  private void updateIconComponentSize(Component iconComponent, Dimension iconPanelSize)
  {
    // Width is the panel width less the text gap (at least 3) and the padding; height is the panel
    // height less twice the padding. A 23x20 panel with padding 0 gives 20x20.
    iconComponent.setSize(iconPanelSize.width - Math.max(MIN_SPACE_ICON_AND_TEXT, fExtraPadding) - fExtraPadding, iconPanelSize.height - 2 * fExtraPadding);
  }
  
  private JPanel initializeIconPanelForNimbus()
  {
    // The panel is transparent and becomes a child of the text field, so its location is given in
    // field coordinates.
    JPanel panel = new JPanel();
    panel.setLayout(null);
    panel.setOpaque(false);
    panel.setBackground(null);
    fTextField.add(panel);
    return panel;
  }

  public Insets calculateIconBounds(int indent)
  {
    // Only left and right are set, each to indent when that side's icon is visible; top and bottom
    // stay 0.
    return new Insets(
        0, 
        isIconVisible(fLeadingPanel) ? indent : 0, 
        0, 
        isIconVisible(fTrailingPanel) ? indent : 0
    );
  }

  public boolean isLeadingOrTrailingIconVisible()
  {
    return isIconVisible(fLeadingPanel) || isIconVisible(fTrailingPanel);
  }

}
