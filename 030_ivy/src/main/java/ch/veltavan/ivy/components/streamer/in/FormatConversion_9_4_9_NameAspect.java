/*
 * Moves element names out of the XML aspect into a separate .name field. After each class is
 * built, a .name field typed as the text port class is added, except for classes of the
 * veltavan/system/cs module. When a .xml text containing a name element is read, the name is
 * written to that field and the XML is rewritten without name and style. All other cases go down
 * the chain.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_9_4_9_NameAspect extends FormatConversion_11_1_0_TasksUnqualified
{
  private static final String ASPECT_NAME = ".name";

  /**
   * Serialized element info holding nothing but an empty language element; a match means no data
   * remained after the name was removed.
   */
  private static final String EMPTY_XML = 
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + 
          "<elementInfo>\n" + 
          "    <language/>\n" + 
          "</elementInfo>\n";
  
  FormatConversion_9_4_9_NameAspect(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  void afterBuildClass(ZClass cl)
  {
    // Added before the inherited hook runs for the same class.
    introduceNewProcessField(cl);
    super.afterBuildClass(cl);
  }
  
  @Override
  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
  {
    // The sub-field is matched by suffix only, but the replacement always targets the plain .xml
    // aspect.
    if (subFieldId.endsWith(".xml")
            && StringUtils.contains(oldText, "<name>"))
    {
      String newXml = updateXml(field, oldText);
      return new ZFTextCommand(field, ".xml", newXml, getZFacade());
    }
    return super.textCommandReplacement(field, subFieldId, oldText);
  }
  
  private String updateXml(ZField field, String oldText)
  {
    ElementInfoAccess info = new ElementInfoAccess(null, StringUtils.trim(oldText));
    String name = info.getXmlName();
    // Executed at once as a side effect, so the name is stored even though only the new XML is
    // returned.
    new ZFTextCommand(field, ASPECT_NAME, name, getZFacade()).execute();
    // Clears name and style so the serialized document no longer contains them.
    info.setNameAndStyle(null, null, null);
    String xmlDocument = info.asXmlDocument();
    if (EMPTY_XML.equals(xmlDocument))
    {
      // Null is returned instead of the bare document when nothing beyond name and style was left.
      return null;
    }
    return xmlDocument;
  }

  private void introduceNewProcessField(ZClass cl)
  {
    // Classes of the veltavan/system/cs module get no .name field.
    if (Objects.equals(cl.getModule().getIdentifier(), "veltavan/system/cs"))
    {
      return;
    }
    ZClass textPort = ClassFinderAssistant.getInstance().textPortZClass;
    buildFieldCommand(cl, textPort, ASPECT_NAME).execute();
  }
  
  private ZFBuildFieldCommand buildFieldCommand(ZClass cl, ZClass type, String aspect)
  {
    // The aspect serves as both the new field's id and its name.
    return new ZFBuildFieldCommand(cl, type, aspect, aspect, getZFacade());
  }
}
