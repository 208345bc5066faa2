/*
 * Reads four integer edge values whose keys share a caller-chosen prefix and merges them into an
 * Insets, taking each unset edge from a base Insets. The prefix lets one class serve several
 * groups: LayoutStyleConfiguration passes "insets" and MarginStyleConfiguration passes "margin".
 * addMetaInformation declares the same four prefixed keys, so getters and metadata must be given
 * the same prefix.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;

import com.solvozo.base.application.util.Insets;

import org.apache.commons.lang.StringUtils;

public class InsetsStyleConfiguration extends AbstractStyleConfiguration
{
  /**
   * Evaluates to "Top"; appended to the prefix it forms keys such as "insetsTop" or "marginTop".
   */
  private static final String TOP_NAME = StringUtils.capitalize("TOP".toLowerCase());
  private static final String LEFT_NAME = StringUtils.capitalize("LEFT".toLowerCase());
  private static final String BOTTOM_NAME = StringUtils.capitalize("BOTTOM".toLowerCase());
  private static final String RIGHT_NAME = StringUtils.capitalize("RIGHT".toLowerCase());
  /**
   * Fixed at construction; no separator is inserted, so the prefix must be the exact start of each
   * key.
   */
  private String fInsetsPropertyNamespace;

  protected InsetsStyleConfiguration(IStyleProperties styleProperties, String insetsPropteryNamespace)
  {
    super(styleProperties);
    this.fInsetsPropertyNamespace = insetsPropteryNamespace;
  }
  
  public Integer getTop()
  {
    return this.getIntegerProperty(this.fInsetsPropertyNamespace + TOP_NAME);
  }
  
  public Integer getLeft()
  {
    return this.getIntegerProperty(this.fInsetsPropertyNamespace + LEFT_NAME);
  }
  
  public Integer getBottom()
  {
    return this.getIntegerProperty(this.fInsetsPropertyNamespace + BOTTOM_NAME);
  }
  
  
  public Integer getRight()
  {
    return this.getIntegerProperty(this.fInsetsPropertyNamespace + RIGHT_NAME);
  }
  
  public Insets getInsets(Insets insets)
  {
    Integer top = this.getTop();
    Integer left = this.getLeft();
    Integer bottom = this.getBottom();
    Integer right = this.getRight();
    // When no edge is configured the result is null even if insets is non-null; a new Insets is
    // built only when at least one key is set.
    if (top==null && left==null && bottom==null && right==null) 
    {
      // no properties are set
      return null;
    }
    
    Insets originalInsets = insets;
    // A null base counts as all-zero edges.
    if (originalInsets==null)
    {
      originalInsets = new Insets(0, 0, 0, 0);
    }
    
    // Each unset edge falls back on its own: base (5,5,5,5) with only top = 10 configured gives
    // (10,5,5,5); a null base with only right = 3 gives (0,0,0,3).
    if (top==null)
    {
      top = originalInsets.getTop();
    }
    if (left==null)
    {
      left = originalInsets.getLeft();
    }
    if (bottom==null)
    {
      bottom = originalInsets.getBottom();
    }
    if (right==null)
    {
      right = originalInsets.getRight();
    }
    
    return new Insets(top, left, bottom, right);
  }
  
  protected static void addMetaInformation(ConfigDescGroup group, String insetsPropteryNamespace)
  {
    ConfigDescUtil.addIntegerEntry(group,insetsPropteryNamespace + TOP_NAME, "The insets on the top in pixels.");
    ConfigDescUtil.addIntegerEntry(group,insetsPropteryNamespace + LEFT_NAME, "The insets on the left in pixels.");
    ConfigDescUtil.addIntegerEntry(group,insetsPropteryNamespace + BOTTOM_NAME, "The insets on the bottom in pixels.");
    ConfigDescUtil.addIntegerEntry(group,insetsPropteryNamespace + RIGHT_NAME, "The insets on the right in pixels.");
  }
}
