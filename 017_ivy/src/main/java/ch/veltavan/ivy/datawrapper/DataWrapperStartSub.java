/*
 * Wraps a callable sub start event. Update applies the creation mapping parameters and, if the
 * signature is empty, generates a unique one from the default name and writes it onto the shape
 * label. Paste regenerates a duplicated signature and syncs the display name, then runs the
 * inherited paste handling, which calls updateElement of this class.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRuleHelper;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperStartSub extends DataWrapperNode<CallSubStart> {

  public static final String DEFAULT_SIGNATURE_NAME = "call";
  /**
   * Parsed once from the default name with empty parentheses, giving a method signature without
   * parameters.
   */
  public static final MethodSignature DEFAULT_SIGNATURE =
          MethodSignature.parseMethodSignature(DEFAULT_SIGNATURE_NAME + "()");

  public DataWrapperStartSub(CallSubStart callSubStart, IIvyProject ivyProject) {
    super(callSubStart, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator procConfig) {
    CallSubStart element = getElement();
    StartInputInfo.applyCreationParams(element, procConfig.getProcessCreationMappingParams());
    // Only an empty signature gets a generated one; an existing signature is kept, even after the
    // creation parameters are applied.
    if (element.getSignature().isEmpty()) {
      new UniqueSignatureService(element).generateFor(DEFAULT_SIGNATURE_NAME);
      element.getShape().getLabel().setText(HdStartRuleHelper.AS_NAME.apply(element.getSignature()));
    }
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    CallSubStart element = getElement();
    UniqueSignatureService uniqueSig = new UniqueSignatureService(element);
    if (uniqueSig.isDuplicated()) {
      // generateFor returns the signature the element had before, so the display name can be
      // switched from the old simple-name form to the new one.
      CallSignature oldSig = uniqueSig.generateFor(DEFAULT_SIGNATURE_NAME);
      DataWrapperUtils.synchronizeDisplayName(element, oldSig.toSimpleNameSignature(),
              element.getSignature().toSimpleNameSignature());
    }
    // Runs last, so the updateElement it triggers sees the signature after it has been made
    // unique, which is no longer empty and is therefore kept.
    super.updateElementPasted(configurator, oldToNewPastedFields);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("Signature", getElement().getSignature().toSignatureString());
  }
}
