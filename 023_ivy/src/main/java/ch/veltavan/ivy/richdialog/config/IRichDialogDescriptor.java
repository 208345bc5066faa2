package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.util.PropertyValue;

import java.util.Set;

/**
 * The interface description for a rich dialog view.
 * 
 * For each dialog (page) there is one single descriptor.
 * A interface description may either be modifyable or readOnly. 
 *
 */
public interface IRichDialogDescriptor extends ISavableResourceDataModel {
  
  /** The extension of the rich dialog descriptor file */
  String DESCRIPTORFILE_EXTENSION = ".rddescriptor";

  /**
   * The name of the start method a dialog gets when no other start method is declared.
   */
  String DEFAULT_START_METHOD_NAME = "start";
  /**
   * The description paired with DEFAULT_START_METHOD_NAME.
   */
  String DEFAULT_START_METHOD_DESCRIPTION = "Default dialog start method.";
  
  /**
   * Generic string properties outside the typed accessors below. getProperties returns all of
   * them.
   */
  void setProperty(String name, String value);
  
  /**
   * Reads a property set by setProperty, by name.
   */
  String getProperty(String name);
  
  /**
   * @return all properties of this descriptor
   */
  Set<PropertyValue<String>> getProperties();

  /**
   * @return All events this rich dialog can fire.
   */
  Set<IRdFiredEventDesc> getFiredEvents();
  
  /**
   * @return the contained event with the given name or null, if this rich dialog can't fire this event.
   */
  IRdFiredEventDesc getFiredEventByName(String eventName);
  
  /**
   * Adds the specified event to the descriptor.
   * @param event The description of the event to be added.
   * @param force If true and the event with the same name is already defined, it is replaced by the new one. If false, the new event is added unconditionally. 
   * @return The newly added event.
   */
  IRdFiredEventDesc addFiredEvent(IRdFiredEventDesc event, boolean force);

  /**
   * Removes the specified event from the description.
   */
  void removeFiredEvent(IRdFiredEventDesc event);
  
  /**
   * @return All methods a rich dialog offers.
   */
  Set<IRdMethodDesc> getMethods();

  /**
   * @return All methods a rich dialog can start
   */
  Set<IRdMethodDesc> getStartMethods();
  
  /**
   * @return the contained method with the given signature or null if this method is not contained in the rich dialog interface.
   */
  IRdMethodDesc getMethodBySignature(MethodSignature methodSignature);
  
  /**
   * Adds the specified method to the descriptor.
   * @param method The description of the method to be added.
   * @param force If true and the method with the same signature is already defined, it is replaced by the new one. If false, the new method is added unconditionally. 
   * @return The newly added method.
   */
  IRdMethodDesc addMethod(IRdMethodDesc method, boolean force);

  /**
   * Removes the specified method from the description.
   */
  void removeMethod(IRdMethodDesc method);

  /**
   * @return All broadcast events this rich dialog accepts.
   *
   */
  Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents();
  
  /**
   * @param eventName
   * @return the contained broadcast event with the given name or null, if this rich dialog does not accept this event
   */
  IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEventByName(String eventName);

  /**
   * Adds the specified accepted broadcast event to the descriptor.
   * @param event The description of the event to be added.
   * @param force If true and the event with the same name is already defined, it is replaced by the new one. If false, the new event is added unconditionally. 
   * @return The newly added event.
   */
  IRdAcceptedBroadcastEventDesc addAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc event, boolean force);
  
  /**
   * Removes the specified accepted broadcast event from the description.
   */
  void removeAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc broadcastEvent);
  
  /**
   * Sets the description of this rich dialog.
   * 
   * @param description
   * The description of this rich dialog
   * The text should be one single line of human-readable text but can be
   * longer than one line, if no line-breaks are contained.
   */
  void setDescription(String description);

  /**
   * Returns the description of this rich dialog.
   * 
   * @return
   *         The description of this rich dialog
   *         The text should be one single line of human-readable text but can be
   *         longer than one line, if no line-breaks are contained.
   */
  String getDescription();

  /**
   * Sets the tags of this rich dialog.
   * 
   * @param tags
   *        The tags used for organising and searching dialog.
   *        There are strings separated by comas.
   */
  void setTags(String tags);

  /**
   * Returns the tags of this rich dialog.
   * 
   * @return
   *         The tags used for organising and searching dialog.
   *         There are strings separated by comas.
   */
  String getTags();
  
  /**
   * Defines whether the engine should automatically capture a screenshot of this dialog
   * after it has been displayed.
   * @param autoScreenshot
   *        Auto screenshot configuration setting {@code true / false} or {@code null} to
   *        automatically determine the behavior.
   */
  void setAutoScreenshot(Boolean autoScreenshot);

  /**
   * Returns whether the engine should automatically capture a screenshot of this dialog
   * after it has been displayed.
   * 
   * @see #setAutoScreenshot(Boolean)
   * @return the auto screenshot configuration setting
   */
  Boolean isAutoScreenshot();

  /**
   * @return {@code true} if this descriptor is read only
   */
  boolean isReadOnly();
  
  /**
   * @param technologyName
   *          The identifier of the view technology to be used by the rich dialog.
   */
  void setViewTechnology(String technologyName);
  
  /**
   * Returns the current view technology of this rich dialog
   * 
   * @return
   *        The identifier of the view technology. Maybe <code>null</code>.
   */
  String getViewTechnology();

  /**
   * Returns whether this descriptor is defined within a binary libary (eg. a jar file)
   * @return
   *        True, if this is a external binary dialog.
   */
  boolean isBinary();

}
