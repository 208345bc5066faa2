/*
 * Loads PNG icons bundled under /resources/icons on the classpath and caches them, with one
 * factory per SWT device. get() picks the factory for the display of the calling thread, and each
 * getter loads its file on first request and afterwards returns the same Image. Images are created
 * for that factory's device, so callers on one display share instances.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class CoImageFactory
{
  /**
   * One factory per device, created lazily in get(Device); the map is a plain HashMap with no
   * locking.
   */
  private static final Map<Device, CoImageFactory> FACTORIES = new HashMap<>();
  
  private final Device device;
  /**
   * Maps a file name to the Image created from it, so each file is loaded at most once per device.
   */
  private final Map<String, Image> cache = new HashMap<String, Image>();

  public static CoImageFactory get()
  {
    // Display.getCurrent() is the display bound to the calling thread, which is normally the SWT
    // UI thread.
    return get(Display.getCurrent());
  }
  
  private static CoImageFactory get(Device device)
  {
    return FACTORIES.computeIfAbsent(device, CoImageFactory::new);
  }
  
  private CoImageFactory(Device dev)
  {
    this.device = dev;
  }
  
  public Image getDoc16()
  {
    return getOrCreate("bd_word_16.png");
  }
  
  public Image getXls16()
  {
    return getOrCreate("bd_excel_16.png");
  }
  
  public Image getPpt16()
  {
    return getOrCreate("bd_powerpoint_16.png");
  }
  
  public Image getSwf16()
  {
    return getOrCreate("bd_flash_16.png");
  }
  
  public Image getPdf16()
  {
    return getOrCreate("bd_pdf_16.png");
  }
  
  public Image getZip16()
  {
    return getOrCreate("bd_zip_16.png");
  }
  
  public Image getRtf16()
  {
    return getOrCreate("bd_rtf_16.png");
  }
  
  public Image getClear()
  {
    return getOrCreate("clear.png");
  }
  
  public Image getCmsWizardHeader()
  {
    return getOrCreate("cms_wizard_header.png");
  }
  
  public Image getIconA()
  {
    return getOrCreate("iconA.png");
  }
  
  public Image getIconC()
  {
    return getOrCreate("iconC.png");
  }
  
  public Image getIconN()
  {
    return getOrCreate("iconN.png");
  }
  
  private Image getOrCreate(String fileName)
  {
    // computeIfAbsent runs create only when the name is not cached yet, so repeat calls return the
    // identical Image.
    return cache.computeIfAbsent(fileName, this::create);
  }
  
  private Image create(String fileName)
  {
    // JFace's createImage puts its missing-image placeholder in place of a file it cannot load, so
    // a wrong name yields a placeholder rather than null.
    return createFromFile(fileName).createImage(device);
  }
  
  private static ImageDescriptor createFromFile(String filename)
  {
    // The leading slash makes the path absolute from the classpath root instead of relative to
    // this class's package.
    return ImageDescriptor.createFromFile(CoImageFactory.class, 
            "/resources/icons/"+filename);
  }
  
}
