/*
 * Creates rule navigator icons lazily and caches them. There is one factory per SWT device, and
 * each factory keeps one image per icon file name. get() keys the factory by Display.getCurrent(),
 * which is the current thread's display and null off a UI thread. Both maps are plain HashMaps
 * shared by every caller of get().
 */
package ch.veltavan.ivy.designer.rule.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class ImageFactory
{
  private static final Map<Device, ImageFactory> factories = new HashMap<Device, ImageFactory>();
  private final Device device;
  private final Map<String, Image> cache = new HashMap<String, Image>();

  public static ImageFactory get()
  {
    return get(Display.getCurrent());
  }

  private static ImageFactory get(Device device)
  {
    return factories.computeIfAbsent(device, ImageFactory::new);
  }
  
  private ImageFactory(Device device)
  {
    this.device = device;
  }

  public Image getRulesFolderRoot16()
  {
    return getOrCompute("ivy_rules_folder_root_16.png");
  }

  public Image getRuleFile16()
  {
    return getOrCompute("ivy_rule_file_16.png");
  }
  
  public Image getRuleNamespace16()
  {
    return getOrCompute("ivy_rule_namespace_16.png");
  }

  public Image getRuleDRL16()
  {
    return getOrCompute("ivy_rule_drl_16.png");
  }

  public Image getRuleDTable16()
  {
    return getOrCompute("ivy_rule_dtable_16.png");
  }
  
  private Image getOrCompute(String fileName)
  {
    // After the first successful load, calls for the same file name return the cached Image
    // instance instead of creating a new one.
    return cache.computeIfAbsent(fileName, this::create);
  }

  private Image create(String fileName)
  {
    return ImageDescriptorFactory.createFromFile(fileName).createImage(device);
  }

}
