package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.wrap.Tool;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Provides access to extended general name information like the internal name
 * of a process element.
 * <p>
 * This is mostly used with start and end process elements which have
 * additionally an internal name.
 * </p>
 */
public interface INameInfoExtended extends INameInfoSimple
{
  /**
   * The internal name is kept apart from the display name given by getName.
   */
  String getInternalName();

  /**
   * Changing the internal name leaves the display name and the styled name unchanged.
   */
  void setInternalName(String name);

  /**
   * The description is plain text and separate from the styled name.
   */
  String getDescription();

  void setDescription(String i_text);

  /**
   * Returns the tool table.
   * @return Tool[].
   */
  Tool[] getDocumentTable();

  /**
   * Sets the document table.
   * @param i_docTable Table with Tool
   */
  void setDocumentTable(Tool[] i_docTable);

  /**
   * This is a small hack to circumvent that access to xml
   * configuration is possible only by the controller via undoable events.
   * 
   * This might or might not work for the different sections of the gui for
   * heritage reasons - the methods of the info do not for historic reasons
   * work the same way for the different elements, but might have side effects
   * on them. One case is that editing a method with inheritance data wrapper
   * does not have any effekt in the GUI, which considers xml changes only on
   * reset, not though the methods of the info.
   */
  void copyXmlAccessToPrototype();

  /**
   * Returns the guid of this process.
   * @return String the GUID
   */
  String getGuid();

  /**
   * Sets the guid of this process.
   * @param i_guid the guid to use
   */
  void setGuid(String i_guid);
  
  /**
   * Returns the ownType if there is one.
   * @return IIvyClass
   */
  IIvyClass<?> getOwnType();
}
