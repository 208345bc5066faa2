/*
 * A GEF object transfer singleton that carries an in-process object during drag-and-drop under a
 * type registered when the class is loaded.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import org.eclipse.gef.dnd.SimpleObjectTransfer;

public class JSFElementTransfer extends SimpleObjectTransfer
{
  private static final JSFElementTransfer INSTANCE = new JSFElementTransfer();
  /**
   * INSTANCE must be declared above this line because this initializer calls its hashCode; the
   * time and hash make the type name differ between class loads.
   */
  private static final String TYPE_NAME = "JSFElement transfer" + System.currentTimeMillis() + ":" + INSTANCE.hashCode();
  private static final int TYPEID = registerType(TYPE_NAME);

  /**
   * Returns the singleton instance of the JSFElementTransfer class.
   */
  public static JSFElementTransfer getInstance()
  {
    return INSTANCE;
  }

  @Override
  protected int[] getTypeIds()
  {
    return new int[]
    {
      TYPEID
    };
  }

  @Override
  protected String[] getTypeNames()
  {
    return new String[]
    {
      TYPE_NAME
    };
  }

  public void setData(Object data)
  {
    super.setObject(data);
  }
  
  public Object getData()
  {
    return super.getObject();
  }
}
