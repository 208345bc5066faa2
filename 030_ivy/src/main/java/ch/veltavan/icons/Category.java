package ch.veltavan.icons;

/**
 * The category of an icon. Its key starts the icon file name, e.g. <code>bd_excel_16.png</code> for
 * the image "excel" of BUSINESS_DATA in size 16.
 */
public enum Category
{
  APPLICATION_BASICS("ab"),
  BUSINESS_DATA("bd"),
  IVY_GENERAL("ivy"),
  OBJECTS_PEOPLE("op"),
  SOFTWARE_DEV("sd");

  private final String key;

  private Category(String key)
  {
    this.key = key;
  }

  public String getKey()
  {
    return key;
  }
}
