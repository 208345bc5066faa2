package ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons;

import ch.veltavan.ivy.cm.ContentObject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;

/**
 * Provider for cm related icons.
 * <p>
 * Caches the SWT Images which makes it necessary to dispose them.
 */
public final class CmIconCache implements ICmIconFactory<Image>
{
  /**
   * The singleton icon cache.
   */
  public final static CmIconCache SINGLETON = new CmIconCache();
  
  /**
   * Only images put into this map are released by dispose(); the getters below hand out images
   * owned by CmIconFactory, which this dispose() never touches.
   */
  private final Map<String, Image> icons = new HashMap<String, Image>();  

  /**
   * Dispose cached images.
   */
  public void dispose()
  {
    icons.values().forEach(Resource::dispose);
  }

  @Override
  public Image getAccessFailureIcon()
  {
    // All getters delegate to CmIconFactory, so this class and the factory always return the same
    // image instances.
    return CmIconFactory.SINGLETON.getAccessFailureIcon();
  }

  @Override
  public Image getCmsIcon()
  {
    return CmIconFactory.SINGLETON.getCmsIcon();
  }

  @Override
  public Image getCoIcon(ContentObject co)
  {
    return CmIconFactory.SINGLETON.getCoIcon(co);
  }
  
  private Image getIconInternal(String iconKey)
  {
    return CmIconFactory.SINGLETON.getIconByKey(iconKey);
  }

  @Override
  public Image getUnknownIcon()
  {
    return getIconInternal(CmIconFactory.ICONKEY_UNKNOWN);
  }
}
