/*
 * Loads the icons as SWT Images, with one factory per SWT device. Each factory creates its images
 * on its own device and keeps them in a plain map keyed by strings. get(Device) hands out the
 * factories and creates each one on first use. The AbstractIconFactory base finds icons through
 * the createIcon, createEclipseStandardIcon, createPluginIcon and getIconCache overrides. Most
 * getters pass a category, an image name and a size to getIconInternal; getIcon12 serves 12-pixel
 * icons through the same map by hand.
 */
package ch.veltavan.swt.icons;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;
import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Provides the icons as SWT images. There is one factory per device; each keeps the images it has
 * loaded in its cache, so an image is loaded once per device. The image files are found by
 * {@link IconResource}. An image that cannot be loaded is logged and returned as <code>null</code>;
 * it is not cached, so the next call tries again.
 */
public final class IconFactory extends AbstractIconFactory<Image>
{
  /**
   * Used only by createIcon to report a missing or unreadable image file.
   */
  private static final Logger LOGGER = Logger.getClassLogger(IconFactory.class);

  /** One factory per device, created on the first request for that device. */
  private static final Map<Device, IconFactory> FACTORIES = new HashMap<>();

  /**
   * Each image is created on this device, and an SWT image can only be drawn on the device it
   * belongs to.
   */
  private final Device device;

  /**
   * Holds only images that loaded, so a failed name stays absent and is looked up again on the
   * next request.
   */
  private final Map<String, Image> iconCache = new HashMap<>();

  /**
   * Private; factories come only from get(Device), which keeps one per device.
   */
  private IconFactory(Device device)
  {
    this.device = device;
  }

  /**
   * @return the factory of the default display
   */
  public static IconFactory get()
  {
    // Display.getDefault creates the default display if none exists yet, so this works before any
    // window is open.
    return get(Display.getDefault());
  }

  /**
   * @return the factory of the display the widget belongs to
   */
  public static IconFactory get(Widget widget)
  {
    // Widget.getDisplay throws if the widget is already disposed, so call this with a live widget.
    return get(widget.getDisplay());
  }

  /**
   * @return the factory of the given device
   */
  public static synchronized IconFactory get(Device device)
  {
    // The look-up-then-put runs under the class lock, so two threads asking for a new device at
    // once still end up sharing one factory.
    IconFactory factory = FACTORIES.get(device);
    if (factory == null)
    {
      factory = new IconFactory(device);
      FACTORIES.put(device, factory);
    }
    return factory;
  }

  @Override
  protected Image createIcon(Category category, String imagename, IconType type, int size)
  {
    // try-with-resources closes the stream once the Image has read it; a null stream is allowed
    // and is simply not closed.
    try (InputStream stream = IconResource.getInputStream(category, imagename, type, size))
    {
      if (stream == null)
      {
        // The log names the image as category key, image name and size joined by underscores, such
        // as "<key>_add_16".
        LOGGER.error("Cannot find image " + category.getKey() + "_" + imagename + "_" + size);
        return null;
      }
      // The Image constructor decodes the whole stream immediately. Bad data makes it throw, which
      // the catch below turns into a logged null.
      return new Image(device, stream);
    }
    catch (Exception ex)
    {
      // Catching Exception also covers an IOException from closing the stream, so any load failure
      // is logged and yields null instead of propagating.
      LOGGER.error("Cannot load image " + category.getKey() + "_" + imagename + "_" + size, ex);
      return null;
    }
  }

  @Override
  protected Image createEclipseStandardIcon(String imagename)
  {
    ImageDescriptor imageDescriptor = SwtUtil.getEclipseStandardIconImageDescriptor(imagename);
    // A null descriptor from SwtUtil gives null here instead of an exception.
    return imageDescriptor == null ? null : imageDescriptor.createImage(device);
  }

  @Override
  protected Image createPluginIcon(String imagename)
  {
    ImageDescriptor imageDescriptor = SwtUtil.getPluginIconImage(imagename);
    return imageDescriptor == null ? null : imageDescriptor.createImage(device);
  }

  @Override
  protected Map<String, Image> getIconCache()
  {
    // Gives the base class this factory's own map, so each device keeps its images apart.
    return iconCache;
  }

  /**
   * Icons of 12 pixels, a size that {@link Size} does not name; cached like the others.
   */
  private Image getIcon12(Category category, String imagename)
  {
    // A double underscore before the size separates these keys. Example: SOFTWARE_DEV "attribute"
    // becomes "<key>_attribute__12".
    String key = category.getKey() + "_" + imagename + "__12";
    Image icon = iconCache.get(key);
    if (icon == null)
    {
      // The IconType is passed as null; createIcon hands it on to IconResource unchanged.
      icon = createIcon(category, imagename, null, 12);
      // Only a loaded image is stored, so after a failure the next call runs createIcon again.
      if (icon != null)
      {
        iconCache.put(key, icon);
      }
    }
    return icon;
  }

  /**
   * Getters that take a Size pass it through unchanged. Those ending in 16 fix Size.SIZE_16, and
   * those ending in 12 go through getIcon12.
   */
  public Image getAdd(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "add", size);
  }

  public Image getArrowDownGreen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_down_green", size);
  }

  public Image getArrowLeftGreen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_left_green", size);
  }

  /**
   * The watermark arrows are separate image files, not derived from the plain green arrows.
   */
  public Image getArrowLeftGreenWatermark(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_left_green_watermark", size);
  }

  public Image getArrowRightGreen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_right_green", size);
  }

  public Image getArrowRightGreenWatermark(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_right_green_watermark", size);
  }

  public Image getArrowUpBlue(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_up_blue", size);
  }

  /**
   * Same image name as getAttribute16 below, but loaded at 12 pixels through getIcon12 and kept
   * under its own cache key.
   */
  public Image getAttribute12()
  {
    return getIcon12(Category.SOFTWARE_DEV, "attribute");
  }

  public Image getAttribute16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "attribute", Size.SIZE_16);
  }

  public Image getAttributes16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "attributes", Size.SIZE_16);
  }

  public Image getBomb(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "bomb", size);
  }

  public Image getBugView(Size size)
  {
    return getIconInternal(Category.SOFTWARE_DEV, "bug_view", size);
  }

  public Image getCategory(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "category", size);
  }

  public Image getCheckBoxChecked(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "checkbox_checked", size);
  }

  public Image getCheckBoxUnchecked(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "checkbox_unchecked", size);
  }

  public Image getClass16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "class", Size.SIZE_16);
  }

  /**
   * Fixed at 16 pixels; the image file is named "clear".
   */
  public Image getClearContent()
  {
    return getIconInternal(Category.APPLICATION_BASICS, "clear", Size.SIZE_16);
  }

  /**
   * Belongs to IVY_GENERAL even though the getter name has no Ivy prefix; getContentCreator and
   * getContentEditor do the same.
   */
  public Image getCms16()
  {
    return getIconInternal(Category.IVY_GENERAL, "cms", Size.SIZE_16);
  }

  /**
   * Takes an IconType, like getExpandAll, and passes it before the size, in the order
   * getIconInternal expects.
   */
  public Image getCollapseAll(Size size, IconType type)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "collapse_all", type, size);
  }

  public Image getComponent(Size size)
  {
    return getIconInternal(Category.SOFTWARE_DEV, "component", size);
  }

  public Image getComponents16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "components", Size.SIZE_16);
  }

  public Image getConfig(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "config", size);
  }

  /**
   * A separate image file named "config2", not a variant of getConfig.
   */
  public Image getConfig2(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "config2", size);
  }

  public Image getContentCreator(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "content_creator", size);
  }

  public Image getContentEditor(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "content_editor", size);
  }

  public Image getCopy(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "copy", size);
  }

  public Image getCreateElement(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "create_element", size);
  }

  /**
   * Several getters from here on draw from BUSINESS_DATA instead of APPLICATION_BASICS.
   */
  public Image getCubesBlue(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "cubes_blue", size);
  }

  /**
   * BUSINESS_DATA "database"; getIvyDatabase loads a different file of the same name from
   * IVY_GENERAL.
   */
  public Image getDatabase16()
  {
    return getIconInternal(Category.BUSINESS_DATA, "database", Size.SIZE_16);
  }

  public Image getDatacontainer(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "datacontainer", size);
  }

  public Image getDelete(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "delete", size);
  }

  public Image getDocument(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document", size);
  }

  public Image getDocumentInto(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document_into", size);
  }

  public Image getDocumentMusic(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document_music", size);
  }

  public Image getDocumentPinned(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document_pinned", size);
  }

  public Image getDocumentPlain(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document_plain", size);
  }

  public Image getDocumentText(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "document_text", size);
  }

  public Image getEdit(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "edit", size);
  }

  public Image getElementDown(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "element_down", size);
  }

  public Image getElementEdit(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "element_edit", size);
  }

  public Image getElementInto(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "element_into", size);
  }

  public Image getElementUp(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "element_up", size);
  }

  public Image getEnvironment(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "environment", size);
  }

  public Image getExpandAll(Size size, IconType type)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "expand_all", type, size);
  }

  public Image getExportGreen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "export_green", size);
  }

  public Image getFilter(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "filter", size);
  }

  public Image getFolderClosed(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "folder_closed", size);
  }

  /**
   * Loads "folder", a file apart from folder_closed and folder_open.
   */
  public Image getFolderIcon16()
  {
    return getIconInternal(Category.APPLICATION_BASICS, "folder", Size.SIZE_16);
  }

  public Image getFolderNew(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "folder_new", size);
  }

  public Image getFolderOpen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "folder_open", size);
  }

  public Image getFolderWindow(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "folder_window", size);
  }

  public Image getForbidden(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "forbidden", size);
  }

  /**
   * 12-pixel variant through getIcon12, cached apart from getFunction16.
   */
  public Image getFunction12()
  {
    return getIcon12(Category.SOFTWARE_DEV, "function");
  }

  public Image getFunction16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "function", Size.SIZE_16);
  }

  public Image getGearTime(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "gear_time", size);
  }

  public Image getGears(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "gears", size);
  }

  public Image getGlobeSearch(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "globe_search", size);
  }

  public Image getHtmlPage(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "html_page", size);
  }

  public Image getImageGeneral(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "image_general", size);
  }

  public Image getInfo(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "info", size);
  }

  public Image getInfoGray(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "info_gray", size);
  }

  /**
   * Every getter prefixed Ivy uses IVY_GENERAL; the prefix is not part of the image name.
   */
  public Image getIvyArc16()
  {
    return getIconInternal(Category.IVY_GENERAL, "arc", Size.SIZE_16);
  }

  /**
   * The only 12-pixel getter in IVY_GENERAL; the other 12-pixel getters use SOFTWARE_DEV.
   */
  public Image getIvyDataClass12()
  {
    return getIcon12(Category.IVY_GENERAL, "dataclass");
  }

  public Image getIvyDataClass16()
  {
    return getIconInternal(Category.IVY_GENERAL, "dataclass", Size.SIZE_16);
  }

  public Image getIvyDataClassGroup16()
  {
    return getIconInternal(Category.IVY_GENERAL, "dataclass_group", Size.SIZE_16);
  }

  public Image getIvyDataClassPackage16()
  {
    return getIconInternal(Category.IVY_GENERAL, "dataclass_package", Size.SIZE_16);
  }

  /**
   * IVY_GENERAL "database", a different file from getDatabase16's BUSINESS_DATA one.
   */
  public Image getIvyDatabase(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "database", size);
  }

  public Image getIvyEndEvent16()
  {
    return getIconInternal(Category.IVY_GENERAL, "end_event", Size.SIZE_16);
  }

  public Image getIvyEntityClass16()
  {
    return getIconInternal(Category.IVY_GENERAL, "entity_class", Size.SIZE_16);
  }

  public Image getIvyException(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "exception", size);
  }

  public Image getIvyGateway16()
  {
    return getIconInternal(Category.IVY_GENERAL, "gateway", Size.SIZE_16);
  }

  public Image getIvyIntermediateEvent16()
  {
    return getIconInternal(Category.IVY_GENERAL, "intermediate_event", Size.SIZE_16);
  }

  public Image getIvyProcessGroup16()
  {
    return getIconInternal(Category.IVY_GENERAL, "process_group", Size.SIZE_16);
  }

  public Image getIvyProcessStart16()
  {
    return getIconInternal(Category.IVY_GENERAL, "process_start", Size.SIZE_16);
  }

  public Image getIvyProject16()
  {
    return getIconInternal(Category.IVY_GENERAL, "project", Size.SIZE_16);
  }

  public Image getIvySignal(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "signal", size);
  }

  public Image getIvyStartEvent16()
  {
    return getIconInternal(Category.IVY_GENERAL, "start_event", Size.SIZE_16);
  }

  public Image getIvySubProcess16()
  {
    return getIconInternal(Category.IVY_GENERAL, "sub_process", Size.SIZE_16);
  }

  public Image getIvyTask16()
  {
    return getIconInternal(Category.IVY_GENERAL, "task", Size.SIZE_16);
  }

  public Image getIvyUserDialogDataClass16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_dataclass", Size.SIZE_16);
  }

  public Image getIvyUserDialogEvent(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_event", size);
  }

  public Image getIvyUserDialogGroup16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_group", Size.SIZE_16);
  }

  public Image getIvyUserDialogMethod(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_method", size);
  }

  public Image getIvyUserDialogNew16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_new", Size.SIZE_16);
  }

  public Image getIvyUserDialogPackage16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_package", Size.SIZE_16);
  }

  public Image getIvyUserDialogProcess16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog_process", Size.SIZE_16);
  }

  public Image getIvyWebContentFolder16()
  {
    return getIconInternal(Category.IVY_GENERAL, "web_content_folder", Size.SIZE_16);
  }

  public Image getIvyWebService(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "webservice", size);
  }

  /**
   * "webservice_rest" is its own file, beside the "webservice" of getIvyWebService.
   */
  public Image getIvyWebServiceRest(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "webservice_rest", size);
  }

  public Image getJavaClass16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "java_class", Size.SIZE_16);
  }

  public Image getJavaClassFile(Size size)
  {
    return getIconInternal(Category.SOFTWARE_DEV, "java_class_file", size);
  }

  public Image getLanguage(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "language", size);
  }

  public Image getLanguageAdd(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "language_add", size);
  }

  public Image getLinkDelete(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "link_delete", size);
  }

  /**
   * One of three getters from OBJECTS_PEOPLE, with getRole and getUser1.
   */
  public Image getLinkedRole(Size size)
  {
    return getIconInternal(Category.OBJECTS_PEOPLE, "linked_role", size);
  }

  public Image getMagicWand(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "magic_wand", size);
  }

  public Image getMediaPlayGreen(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "media_play_green", size);
  }

  public Image getMediaStopRed(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "media_stop_red", size);
  }

  /**
   * 12-pixel only; this factory has no 16-pixel method getter.
   */
  public Image getMethod12()
  {
    return getIcon12(Category.SOFTWARE_DEV, "method");
  }

  /**
   * The image name is "class_new", with the words in the opposite order to the getter name.
   */
  public Image getNewClass16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "class_new", Size.SIZE_16);
  }

  /**
   * Loads "process_group_new", a file apart from the process_group of getIvyProcessGroup16.
   */
  public Image getNewIvyProcessGroup16()
  {
    return getIconInternal(Category.IVY_GENERAL, "process_group_new", Size.SIZE_16);
  }

  public Image getOk(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "ok", size);
  }

  public Image getOperator16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "operator", Size.SIZE_16);
  }

  public Image getPaste(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "paste", size);
  }

  public Image getPersistenceUnit16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "persistence_unit", Size.SIZE_16);
  }

  public Image getPlayRunnable(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "play_runnable", size);
  }

  public Image getPostItNote(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "post_it_note", size);
  }

  public Image getPreferences(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "preferences", size);
  }

  public Image getQueryParameter16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "query_parameter", Size.SIZE_16);
  }

  public Image getRefresh(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "refresh", size);
  }

  public Image getRole(Size size)
  {
    return getIconInternal(Category.OBJECTS_PEOPLE, "role", size);
  }

  public Image getScrewDriver(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "screw_driver", size);
  }

  public Image getSearch(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "search", size);
  }

  /**
   * SOFTWARE_DEV "search_match", apart from the APPLICATION_BASICS "search" of getSearch.
   */
  public Image getSearchMatch16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "search_match", Size.SIZE_16);
  }

  public Image getSynced(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "synced", size);
  }

  public Image getTable(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "table", size);
  }

  public Image getTemplateVar16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "template_var", Size.SIZE_16);
  }

  public Image getTextTree(Size size)
  {
    return getIconInternal(Category.SOFTWARE_DEV, "text_tree", size);
  }

  public Image getUndo16()
  {
    return getIconInternal(Category.APPLICATION_BASICS, "undo", Size.SIZE_16);
  }

  public Image getUnknown(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "unknown", size);
  }

  public Image getUser1(Size size)
  {
    return getIconInternal(Category.OBJECTS_PEOPLE, "user1", size);
  }

  public Image getVideo(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "video", size);
  }

  /**
   * The image file is named "warning", not "warn".
   */
  public Image getWarn(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "warning", size);
  }

  public Image getWindowDialog(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "window_dialog", size);
  }

  public Image getXml(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "xml", size);
  }
  /**
   * IVY_GENERAL "offline_dialog" at 16 pixels; the "new" variant below is a separate file.
   */
  public Image getIvyOfflineDialog16()
  {
    return getIconInternal(Category.IVY_GENERAL, "offline_dialog", Size.SIZE_16);
  }

  public Image getIvyOfflineDialogNew16()
  {
    return getIconInternal(Category.IVY_GENERAL, "offline_dialog_new", Size.SIZE_16);
  }

  public Image getGlobeEarthWire(Size size)
  {
    return getIconInternal(Category.BUSINESS_DATA, "globe_earth_wire", size);
  }
  /**
   * 12-pixel "property" from SOFTWARE_DEV through getIcon12; the 16-pixel one is only in
   * IconDescriptorFactory.
   */
  public Image getProperty12()
  {
    return getIcon12(Category.SOFTWARE_DEV, "property");
  }

  /**
   * The overlay images are whole images at the caller's size; this factory does not compose them
   * onto others.
   */
  public Image getIvyConnectingOverlay(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "connecting_overlay", size);
  }

  public Image getIvyErrorOverlay(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "error_overlay", size);
  }

  public Image getIvyOkOverlay(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "ok_overlay", size);
  }

  public Image getIvyUnknownOverlay(Size size)
  {
    return getIconInternal(Category.IVY_GENERAL, "unknown_overlay", size);
  }

  /**
   * The yellow and grey stars are two separate files.
   */
  public Image getStarYellow(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "star_yellow", size);
  }

  public Image getStarGrey(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "star_grey", size);
  }
}
