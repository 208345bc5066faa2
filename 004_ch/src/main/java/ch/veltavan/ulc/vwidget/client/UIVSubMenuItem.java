package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIAbstractButton;

import de.javasoft.swing.XSubmenuItem;

/**
 * Button backed by an XSubmenuItem. Its name is held only in this field.
 */
public class UIVSubMenuItem extends UIAbstractButton
{

    private String fName;

    @Override
    protected Object createBasicObject (Object[] arguments)
    {
        return new XSubmenuItem();
    }

    /**
     * Return the name of the sub-menu item
     */
    public String getName ()
    {
        return fName;
    }

    /**
     * Set the name of the sub-menu item
     * @param name
     */
    public void setName (String name)
    {
      fName = name;
    }
}
