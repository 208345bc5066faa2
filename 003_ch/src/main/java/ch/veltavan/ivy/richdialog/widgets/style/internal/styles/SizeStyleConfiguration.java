/*
 * Resolves a widget's maximum, minimum and preferred sizes from integer style properties and
 * describes those properties for the configuration descriptor. Each getter picks a fallback
 * dimension when the caller passes null, then hands its key pair to getDimension, which fills any
 * missing axis from that fallback. When the rigid flag is set, the maximum and minimum getters
 * both delegate to getPreferredSize, so all three sizes come from the preferred keys.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ISizeStyleConfiguration;

import com.solvozo.base.application.util.Dimension;

public class SizeStyleConfiguration extends AbstractStyleConfiguration
    implements ISizeStyleConfiguration
{
  /**
   * These seven keys serve both as the lookup keys in the getters and as the entry keys registered
   * in addMetaInformation, so renaming one changes both what is read and what is described.
   */
  public static final String MAX_WIDTH = "maximumSizeWidth";
  public static final String MAX_HEIGHT = "maximumSizeHeight";
  public static final String MIN_WIDTH = "minimumSizeWidth";
  public static final String MIN_HEIGHT = "minimumSizeHeight";
  public static final String PREF_WIDTH = "preferredSizeWidth";
  public static final String PREF_HEIGHT = "preferredSizeHeight";
  public static final String IS_RIGID = "usePreferredSizeAsExactSize";
  
  protected SizeStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getMaximumSize(Dimension givenDimension)
  {
    Dimension originDimension = givenDimension;
    if (originDimension == null)
    {
      // Short.MAX_VALUE stands in for "unbounded" on an axis. For example, with no given
      // dimension, not rigid, and only maximumSizeWidth=300 set, the result is (300, 32767).
      originDimension = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }
    if (isRigid())
    {
      // The maximum-size fallback is passed on here, so a rigid widget with only
      // preferredSizeWidth=200 and a null argument gets (200, 32767) as its maximum but (200, 0)
      // from getPreferredSize(null). With no preferred keys set, this returns null.
      return getPreferredSize(originDimension);
    }
    return getDimension(MAX_WIDTH, MAX_HEIGHT, originDimension);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getMinimumSize(Dimension givenDimension)
  {
    Dimension originDimension = givenDimension;
    if (originDimension == null)
    {
      // A zero fallback means a missing minimum axis is treated as no lower bound.
      originDimension = new Dimension(0, 0);
    }
    if (isRigid())
    {
      return getPreferredSize(originDimension);
    }
    return getDimension(MIN_WIDTH, MIN_HEIGHT, originDimension);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getPreferredSize(Dimension givenDimension)
  {
    Dimension originDimension = givenDimension;
    if (originDimension == null)
    {
      originDimension = new Dimension(0, 0);
    }
    return getDimension(PREF_WIDTH, PREF_HEIGHT, originDimension);
  }

  private boolean isRigid()
  {
    return getBooleanProperty(IS_RIGID, false);
  }

  /**
   * Returns null only when both keys are absent. When one key is present, the result mixes it with
   * the fallback: height=50 alone with fallback (0, 0) gives (0, 50).
   */
  private Dimension getDimension(String widthName,
          String heightName,
          Dimension originDimension)
  {
    Integer width = getIntegerProperty(widthName);
    Integer height = getIntegerProperty(heightName);
    if (width == null && height == null)
    {
      return null;
    }
    if (width == null)
    {
      width = originDimension.getWidth();
    }
    if (height == null)
    {
      height = originDimension.getHeight();
    }
    return new Dimension(width, height);
  }

  /**
   * Builds a "size" group holding the rigid flag and three nested groups for preferred, minimum
   * and maximum sizes. Each width and height entry is typed INTEGER, matching getIntegerProperty
   * in getDimension, and the flag is typed BOOLEAN, matching isRigid.
   */
  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup sizeGroup = desc.addGroup("size", "Information about the size of the widget");
    sizeGroup.addEntry(IS_RIGID, ConfigNodeType.BOOLEAN, "preferredIsExactSize", "Should the preferred size be ensured");
    
    ConfigDescGroup group = sizeGroup.addGroup("preferredSize", "The style properties for the preferred size");
    group.addEntry(PREF_WIDTH, ConfigNodeType.INTEGER, "width", "The preferred width of the widget. This can only be used if there is enough space available.");
    group.addEntry(PREF_HEIGHT, ConfigNodeType.INTEGER, "height", "The preferred height of the widget. This can only be used if there is enough space available.");
   
    group = sizeGroup.addGroup("minimumSize", "The style properties for the minimum size");
    group.addEntry(MIN_WIDTH, ConfigNodeType.INTEGER, "width", "The minimal width of the widget.");
    group.addEntry(MIN_HEIGHT, ConfigNodeType.INTEGER, "height", "The minimal height of the widget.");
    
    group = sizeGroup.addGroup("maximumSize", "The style properties for the maximum size");
    group.addEntry(MAX_WIDTH, ConfigNodeType.INTEGER, "width", "The maximal width of the widget.");
    group.addEntry(MAX_HEIGHT, ConfigNodeType.INTEGER, "height", "The minimal height of the widget.");
  }
}
