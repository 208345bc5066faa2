/*
 * Adapts every IBpmnProcessElement extension registered with the extension point manager to the
 * process element factory and the validator factory. For each extension, its kind selects which
 * factory declaration receives an ElementInfo built from the extension's getters. Its validator
 * class, if any, is registered under the extension's name. Both paths fetch the extension list
 * again on each call.
 */
package ch.veltavan.ivy.bpm.exec.internal;

import ch.veltavan.ivy.bpm.exec.IBpmnProcessElement;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.element.ElementInfo;
import ch.veltavan.ivy.process.element.IBpmnIconFactory;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.validate.IElementValidatorFactory;
import ch.veltavan.ivy.process.validate.IProcessElementValidator;
import ch.veltavan.log.Logger;

import java.util.List;

import javax.swing.Icon;

public class BpmnProcessElementBridge implements IExtensibleStandardProcessElementExtension, IProcessElementValidator {

  private static final Logger LOGGER = Logger.getLogger(BpmnProcessElementBridge.class);

  @Override
  public String getName() {
    // Uses the bridge's fully qualified class name as its identifier.
    return BpmnProcessElementBridge.class.getName();
  }

  @Override
  public void declareProcessElements(IExtensibleProcessElementFactory factory) {
    loadAll().forEach(ext -> declare(factory, ext));
  }

  @Override
  public Icon createBpmnIcon(IBpmnIconFactory factory, String iconUriForShape) {
    // The icons of these elements come from the designer's UI bridge; null gives the default icon.
    return null;
  }

  private void declare(IExtensibleProcessElementFactory factory, IBpmnProcessElement ext) {
    switch (ext.getKind()) {
      case ACTIVITY:
        factory.declareProgramInterfaceProcessElement(toElementInfo(ext));
        break;
      case START_EVENT:
        factory.declareStartEventProcessElement(toElementInfo(ext));
        break;
      case INTERMEDIATE_EVENT:
        factory.declareIntermediateEventProcessElement(toElementInfo(ext));
        break;
      // CALL_AND_WAIT has no case, so such elements are logged as errors and not declared.
      default:
        LOGGER.error("Failed to register process element "+ext);
        break;
    }
  }

  private static ElementInfo toElementInfo(IBpmnProcessElement ext) {
    // Passes the executor as its class name; the other values are taken straight from the
    // extension's getters in this argument order.
    return new ElementInfo(
            ext.getName(),
            ext.getExecutor().getName(),
            ext.getIconId(),
            ext.getProcessKinds(),
            ext.getLabel(),
            ext.getShortLabel(),
            ext.getDescription(),
            ext.getElementGroup());
  }

  private static List<IBpmnProcessElement> loadAll() {
    return IIvyExtensionPointManager.instance().getExtensions(IBpmnProcessElement.class);
  }

  @Override
  public void registerValidators(IElementValidatorFactory factory) {
    loadAll()
      .stream()
      .filter(ext -> ext.getValidator() != null)
      .forEach(ext -> factory.registerValidator(ext.getName(), ext.getValidator()));
  }
}
