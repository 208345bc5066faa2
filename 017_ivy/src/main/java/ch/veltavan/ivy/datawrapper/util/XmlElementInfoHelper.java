package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helper for ElementInfoAccess objects.
 */
public class XmlElementInfoHelper
{

  private XmlElementInfoHelper()
  {
    // private constructor...
  }

  /**
   * Creates and sets a simple XML object for a field.
   * 
   * @param field The field to create XML object for
   * @param zFacade
   */
  public static void createBigXmlObject(ZField field, ZFacade zFacade)
  {
    // check if already present, then do nothing...
    if (field.getXMLAccessObject() != null)
    {
      return;
    }
    // Reached only by fields without an XML object; an existing one is never replaced here.
    String xmlDoc = ElementInfoAccess.createXmlDocument();
    createXmlObject(xmlDoc, field, zFacade);
  }

  /**
   * Creates and sets a simple XML object for a field.
   *  @param field The field to create XML object for
   *  @param name The NameString to set
   */
  public static void createBigXmlObject(ZField field, String name, ZFacade zFacade)
  {
    if (field.getXMLAccessObject() != null)
    {
      // check if already present, then do nothing...
      return;
    }
    // This overload keeps an existing object. createXmlObjectForSubnet, when called directly,
    // overwrites it.
    createXmlObjectForSubnet(field, name, StyledTextUtil.createDefaultFormatLine(name), zFacade);
  }

  /**
   * To be used for subnet input/output values. Will create the place in the XML Object where the value of subnet
   * parameter is stored.
   * 
   * @param field The field to create XML object for
   * @param name The NameString to set
   * @param line A pre-created format line
   */
  public static void createXmlObjectForSubnet(ZField field, String name, String line,
          ZFacade zFacade)
  {
    if (field.getXMLAccessObject() != null)
    {
      // already present: it gets overwritten
      DatawrapperHelper.LOGGER.debug("Overwrite xmlObject for " + field.getName() +
              " [" + field.getZClass().getName() + "]");
    }
    // Built once, so the field and, for process classes, the class prototype get the same name and
    // format line.
    String xmlDoc = ElementInfoAccess.createXmlDocument(name, line, "");
    createXmlObject(xmlDoc, field, zFacade);
    // process classes: apply the same document to the prototype field
    if (field.getZClass().isProcessZClass())
    {
      ZField protoField = field.getZClass().getPrototype();
      createXmlObject(xmlDoc, protoField, zFacade);
    }
  }

  /**
   * Create an XML object for a gate.
   * 
   * @param bigZClass The zclass (needed to create a unique name string)
   * @param gateField The field to apply the new xml object to
   * @param isInputGate true for IN and false for OUT gates
   * @param fontsize
   * @param zFacade
   */
  public static void createXMLObjectForGate(ZClass bigZClass, ZField gateField,
          boolean isInputGate, int fontsize, ZFacade zFacade)
  {
    // The name is unique among the XML names already on the class's fields.
    String name = createGateName(isInputGate, bigZClass);
    createXmlObjectForSubnet(gateField, name, StyledTextUtil.createDefaultFormatLine(fontsize,
            name), zFacade);
  }

  /**
   * Creates and sets a simple XML object for a field. Used by NameZFields.
   * 
   * @param field The field to create XML object for
   * @param zFacade
   */
  public static void createNameXmlObject(ZField field, ZFacade zFacade)
  {
    if (field.getXMLAccessObject() != null)
    {
      // check if already present, then do nothing...
      return;
    }
    String xmlDoc = ElementInfoAccess.createXmlDocument();
    createXmlObject(xmlDoc, field, zFacade);
  }

  /**
   * Create an XMLObject and set it to a Field.
   * 
   * @param xmlDoc The document used for creating the object
   * @param field The field to apply the new xml object to
   * @param zFacade
   */
  public static void createXmlObject(String xmlDoc, ZField field, ZFacade zFacade)
  {
    // The text goes to whichever field of the class has the XML aspect.
    ZField key = field.getZClass().fieldWithAspect(Aspects.XML);
    
    // One command for undo/redo
    new ZFTextCommand(field, key, xmlDoc, zFacade).execute();
  }

  /**
   * Create a unique name string for a gate.
   * 
   * @param isInputGate true for IN and false for OUT gates
   * @return Name String for a gate
   */
  static String createGateName(boolean isInputGate, ZClass bigClass)
  {
    String preamble = isInputGate
            ? IvyScriptProcessVariables.IN.getVariableName()
            : IvyScriptProcessVariables.OUT.getVariableName();

    // A set keeps the lookup cheap for each candidate index.
    Set<String> currentNames = new LinkedHashSet<String>();

    // Gather all names of in/out in the process to find next unique id
    Enumeration<ZField> fields = java.util.Collections.enumeration(bigClass.fields());
    while (fields.hasMoreElements())
    {
      try
      {
        // A field whose XML object cannot be read adds no name, so its name may be reused.
        ElementInfoAccess na = fields.nextElement().getXMLAccessObject();
        if (na != null)
        {
          currentNames.add(na.getName());
        }
      }
      catch (Exception e)
      {
        // fields without a readable XML object are skipped
      }
    }

    // find first unique name
    int idx = 1;
    // Counting starts at 1 and takes the first free index, filling gaps: with the prefix followed
    // by 1 and 3 taken, index 2 is returned.
    while (currentNames.contains(preamble + " " + idx))
    {
      idx++;
    }
    return preamble + " " + idx;
  }
}
