package ch.veltavan.ivy.bpm.exec;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.ElementValidator;

import java.util.EnumSet;

/**
 * IBpmnProcessElements are custom elements for the BPM.
 * That customization occur using Composer 'Add-on' mechanisms aka 'Process elements'.
 * Both are realized using the 'processElement' {@link ch.veltavan.ivy.extension.IIvyExtension}.
 * <p>
 * IBpmnProcessElements are made available trough the Composers palette and will be executed
 * by the Engine like any other BPM element ({@link ch.veltavan.ivy.process.eventstart.IProcessStartEventBean processStart}s,
 * {@link ch.veltavan.ivy.bpm.IIvyBpmElement steps},
 * {@link ch.veltavan.ivy.process.event.start.IIvyProgramStartEvent programStart}s,
 * {@link ch.veltavan.ivy.process.externaltask.IExternalTask ExternalTask}, etc ...
 * <p>
 * Implementations of this interface can use
 * <ul>
 * <li>BPM elements to provide custom 'elements'</li>
 * <li>{@link ch.veltavan.ivy.process.validate.ElementValidator}s to check the model for custom 'elements'</li>
 * <li>{@link ch.veltavan.ivy.scripting.objects.File}s ie. wsdl for CMS or js for Composer</li>
 * <li>CMS content to localize 'ui' Attributes like icon, label, shortLabel
 * <p>
 * A implementation of this interface needs to meet following contracts:
 * <li>Implementation instances must have an default *Constructor*</li>
 * <li>The getter methods of the Interface must return non-null values</li>
 * <li>Icons must be exported by the bundle</li>
 */
public interface IBpmnProcessElement {

  /**
   * Enumeration defining the possible kinds of extension
   *
   */
  public enum ElementKind {
    /**
     * type for process step extensions
     */
    ACTIVITY,
    /**
     * type for process start event extensions
     */
    START_EVENT,
    /**
     * type for intermediate event extensions
     */
    INTERMEDIATE_EVENT,
    /**
     * type for call and wait extensions
     */
    CALL_AND_WAIT
  }

  /**
   * Registered executor class to be started by the Composer
   * <ol>
   * <li>{@link ch.veltavan.ivy.bpm.engine.IBpmEngine} needs to be able to find class (eg. on requiredBundles)</li>
   * <li>Constructor <i>should not<i> need parameters to instantiate</li>}
   * </ol>
   * @return Class Executor Class
   */
  Class<?> getExecutor();

  /**
   * Unique Name for an extension
   * format will be replaced on display like shortLabel and label
   * Format : {customer id}.{ext-alias}
   * Example: acme.someTool
   *
   * @return Extensions unique Name
   */
  String getName();

  /**
   * Validator class which needs to be run by the Composer
   * <ol>
   * <li>{@link ch.veltavan.ivy.bpm.engine.IBpmEngine} needs to be able to find class (eg. on requiredBundles)</li>
   * <li>Constructor <i>must<i> be empty to instantiate</li>
   * </ol>
   *
   * @return the Validator or null
   */
  default Class<? extends ElementValidator> getValidator() {
    // Null means the element has no validator, and the bridge then skips it when registering
    // validators.
    return null;
  }

  /**
   * ProcessKinds for which the element extension should be displayed
   * <ul>
   * <li>empty set will result in a 'hidden' element</li>
   * </ul>
   * @return where the extension is displayable
   */
  default EnumSet<ProcessKind> getProcessKinds() {
    // A new set on every call, so changing it affects only the caller's copy. By default the
    // element shows in every process kind.
    return EnumSet.allOf(ProcessKind.class);
  }

  /**
   * @return the {@link ElementKind} of the extension
   */
  default ElementKind getKind() {
    // ACTIVITY elements are declared as program interface elements by the bridge.
    return ElementKind.ACTIVITY;
  }

  /**
   * Id for the icon to be used for a element in the Composer.
   * Icons need to be exported by Bundle {@link IBpmnProcessElement} is found in
   *
   * @return Composer icon
   **/
  default String getIconId() {
    // A non-null placeholder that keeps the non-null getter contract when an implementation gives
    // no icon.
    return "undefined";
  }

  /**
   * Hardcoded CMS label shown in the Composer palette
   * Will be used as fallback if localization files are not available.
   *
   * @return Extension label
   **/
  default String getShortLabel() {
    // A non-null placeholder, used only when no localized short label is found.
    return "undefined";
  }

  /**
   * Hardcoded CMS label shown in the Composer palette
   * Will be used as fallback if localization files are not available.
   *
   * @return Extension label
   **/
  default String getLabel() {
    // A non-null placeholder, used only when no localized label is found.
    return "undefined";
  }

  /**
   * Hardcoded CMS description of the extension
   * Will be used as fallback if localization files are not available.
   *
   * @return Description of the extension element
   */
  default String getDescription() {
    // A non-null placeholder, used only when no localized description is found.
    return "undefined";
  }

  /**
   * Process element Group to be used in the Composer Palette.
   * If no Group is returned or the Set not supports this group the element will be displayed on 'expandable' 'other' group ...
   *
   * @return Name of process element group
   */
  default String getElementGroup() {
    // Empty rather than null, so the non-null contract holds while the element has no group.
    return "";
  }
}
