/*
 * Adds internal name, description, tool table and GUID access to the simple name info, applying
 * each change through a command or through the element's xml access together with the facade. Most
 * setters compare with the current value first and skip the write when nothing changed. For a
 * process element whose supernode is the root object, renaming also moves the field identifier to
 * the new name. copyXmlAccessToPrototype serializes the xml access into the prototype field of the
 * element's class.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.ZFChangeFieldIdCommand;
import ch.veltavan.ivy.components.ZFFieldNameCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.Tool;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.apache.commons.lang.StringUtils;

/**
 * Extended name info, mostly formed around an xmlaccess-object.
 */
public class NameInfoExtended extends NameInfoSimple implements INameInfoExtended
{
  public NameInfoExtended(DataWrapper<?> dw)
  {
    super(dw);
  }

  @Override
  public String getInternalName()
  {
    return getZObject().getName();
  }

  @Override
  public void setInternalName(String name)
  {
    // check if current name is different to new name
    if(!name.equals(getInternalName()))
    {
      // Runs only when the name differs; name must be non-null because equals is called on it.
      ZFFieldNameCommand cmd = new ZFFieldNameCommand(getZObject().getField(), name, getZFacade());
      cmd.execute();
    }
    
    // Checked even when the name was unchanged, so an identifier that differs from the name is
    // brought back in line.
    if(getZObject().getZClass().isProcessZClass() && getZObject().getSupernodeOrNull() == getZFacade().rootObject())
    {
      // the process id of a process must follow the field name
      if(!name.equals(getZObject().getField().getFieldIdentifier()))
      {
        ZFChangeFieldIdCommand cmd = new ZFChangeFieldIdCommand(getZObject().getField(),name, getZFacade());
        cmd.execute();
      }
    }
  }

  @Override
  public String getDescription()
  {
    return getXmlAccess().getDescription();
  }

  @Override
  public void setDescription(String description)
  {
    if(!StringUtils.equals(getXmlAccess().getDescription(), description))
    {
      getXmlAccess().setDescription(description, getZFacade());
    }
  }

  @Override
  public Tool[] getDocumentTable()
  {
    return getXmlAccess().getTools();
  }

  @Override
  public void setDocumentTable(Tool[] table)
  {
    Tool[] currentTable = getXmlAccess().getTools();
    // Equality covers only tool name and url, so a table that differs in nothing else is not
    // rewritten.
    if(!isEquals(currentTable, table))
    {
      getXmlAccess().setTools(table, getZFacade());
    }
  }

  /**
   * The same reference or both null gives true, one null gives false; otherwise equal lengths are
   * compared pairwise in order, and every element must be non-null.
   */
  private boolean isEquals(Tool[] t, Tool[] t2)
  {
    if(t == t2)
    {
      return true;
    }
    if(t == null || t2 == null)
    {
      return false;
    }
    int length = t.length;
    if(t2.length != length)
    {
      return false;
    }
    for(int i = 0;i < length; i++)
    {
      Tool tool1 = t[i];
      Tool tool2 = t2[i];
      if(!StringUtils.equals(tool1.getToolName(), tool2.getToolName()))
      {
        return false;
      }
      if(!StringUtils.equals(tool1.getUrl(), tool2.getUrl()))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Copies all properties from xml access to the prototype
   */
  @Override
  public void copyXmlAccessToPrototype()
  {
    // Only process classes that have an xml access are copied.
    if(getZObject().getZClass().isProcessZClass() && getXmlAccess() != null)
    {
      String xml = getXmlAccess().asXmlDocument();
      ZField field = getZObject().getZClass().getPrototype();
      // The target is the field carrying the XML aspect on the prototype's class; the text command
      // runs only when the stored text differs.
      ZField key = getZFacade().findFieldWithAspect(Aspects.XML, field.getZClass());

      if (!StringUtils.equals(field.getText(key), xml))
      {
        ZFTextCommand cmd = new ZFTextCommand(field, key, xml, getZFacade());
        cmd.execute();
      }
    }
  }

  @Override
  public String getGuid()
  {
    return getText(Aspects.GUID, "");
  }

  @Override
  public void setGuid(String guid)
  {
    // A null or empty guid stores "" and then fails the assertion when assertions are enabled;
    // with them disabled the GUID is simply cleared.
    if(guid != null && guid.length() > 0)
    {
      setText(Aspects.GUID, guid);
    }
    else
    {
      setText(Aspects.GUID, "");
      assert guid != null && guid.length() > 0 : "The guid may not be null or empty";
    }
  }

  @Override
  public IIvyClass<?> getOwnType()
  {
    // The element's own type is the same as getType().
    return getType();
  }

}
