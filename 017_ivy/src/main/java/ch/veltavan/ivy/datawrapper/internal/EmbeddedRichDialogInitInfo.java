/*
 * Holds the settings that initialize an embedded rich dialog: the field name, the dialog id, the
 * start method as signature text, the parameter mapping text, a post-init script and a user
 * context Anything. The object can be built from a field name and dialog id, or rebuilt from the
 * Anything that toAnything writes. Typed getters and setters convert between that stored text and
 * MethodSignature or AssignmentDescription values each time they are called. Equality and hashing
 * use the field name alone. Validation checks the dialog id together with the resolved start
 * method.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionsUtil;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IEmbeddedRichDialogInitInfo;
import ch.veltavan.ivy.datawrapper.validation.UserDialogCallValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;

public class EmbeddedRichDialogInitInfo extends ActionBaseInfo
        implements IEmbeddedRichDialogInitInfo {
  /**
   * Identity key used by equals and hashCode; both constructors assert that it is non-empty.
   */
  private String fFieldName;
  /**
   * Kept as signature text; the empty sentinel USE_DEFAULT_START_METHOD stands for the dialog's
   * default start method.
   */
  private String fStartMethodSignature = ""; //$NON-NLS-1$
  private String fParameterMapping = ""; //$NON-NLS-1$
  private String fPostInitScript = ""; //$NON-NLS-1$
  private String fRichDialogId = ""; //$NON-NLS-1$
  /**
   * Stays null until it is read from an Anything or set, and is handed unchanged to
   * RichDialogUserContextConfiguration.
   */
  private Anything fRichDialogUserContext = null;

  private static final String FIELDNAME = "fieldName"; //$NON-NLS-1$
  private static final String START_METHOD = "startMethod"; //$NON-NLS-1$
  private static final String INIT_SCRIPT = "initScript"; //$NON-NLS-1$
  private static final String PARAM_MAPPING = "parameterMapping"; //$NON-NLS-1$
  private static final String USER_CONTEXT = "userContext"; //$NON-NLS-1$

  private static final String USE_DEFAULT_START_METHOD = ""; //$NON-NLS-1$

  /**
   * Start method, mapping and script keep their "" defaults, so getStartMethod returns
   * RD_DEFAULT_START until setStartMethod is called.
   */
  public EmbeddedRichDialogInitInfo(String fieldName, String richDialogId, DataWrapperNode<?> dw) {
    super(dw);
    assert (fieldName != null && fieldName.length() > 0) : "Parameter fieldName must not be null or empty"; //$NON-NLS-1$
    fFieldName = fieldName;
    fRichDialogId = richDialogId;
  }

  /**
   * Reads the keys that toAnything writes; asString("") turns a missing key into an empty value.
   * The dialog id is not part of that form, so here it stays "" until setRichDialogId is called.
   */
  EmbeddedRichDialogInitInfo(Anything any, DataWrapperNode<?> dw) {
    super(dw);
    fFieldName = any.get(FIELDNAME).asString(""); //$NON-NLS-1$
    assert (fFieldName.length() > 0) : "Fieldname must not be empty"; //$NON-NLS-1$
    fStartMethodSignature = any.get(START_METHOD).asString(""); //$NON-NLS-1$
    fParameterMapping = any.get(PARAM_MAPPING).asString(""); //$NON-NLS-1$
    fPostInitScript = any.get(INIT_SCRIPT).asString(""); //$NON-NLS-1$
    fRichDialogUserContext = any.get(USER_CONTEXT);
  }

  @Override
  public String getFieldName() {
    return fFieldName;
  }

  public String getParameterMapping() {
    return fParameterMapping;
  }

  public void setParameterMapping(String parameterMapping) {
    fParameterMapping = parameterMapping;
  }

  @Override
  public String getPostInitScript() {
    return fPostInitScript;
  }

  @Override
  public void setPostInitScript(String postInitScript) {
    this.fPostInitScript = postInitScript;
  }

  @Override
  public MethodSignature getStartMethod() {
    // An empty signature maps to the default start method instead of being parsed as empty text.
    if (USE_DEFAULT_START_METHOD.equals(fStartMethodSignature)) {
      return RichDialogConstants.RD_DEFAULT_START;
    }
    return MethodSignature.parseMethodSignature(fStartMethodSignature);
  }

  @Override
  public void setStartMethod(MethodSignature startMethodSignature) {
    // A null argument stores the sentinel, so setStartMethod(null) followed by getStartMethod
    // returns RD_DEFAULT_START.
    if (startMethodSignature == null) {
      fStartMethodSignature = USE_DEFAULT_START_METHOD;
    } else {
      fStartMethodSignature = startMethodSignature.getSignature();
    }
  }

  @Override
  public String toString() {
    return toAnything().toString();
  }

  @Override
  public Anything toAnything() {
    // Writes the same five keys that the Anything constructor reads, so that constructor restores
    // every field except the dialog id.
    Anything any = new Anything();
    any.put(FIELDNAME, fFieldName);
    any.put(START_METHOD, fStartMethodSignature);
    any.put(PARAM_MAPPING, fParameterMapping);
    any.put(INIT_SCRIPT, fPostInitScript);
    any.put(USER_CONTEXT, fRichDialogUserContext);
    return any;
  }

  @Override
  public int hashCode() {
    // Matches equals: two infos with the same field name but different dialogs or mappings are
    // equal and hash alike.
    return fFieldName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof EmbeddedRichDialogInitInfo) {
      return fFieldName.equals(((EmbeddedRichDialogInitInfo) obj).fFieldName);
    }
    return false;
  }

  /**
   * Nothing to update; updateOutDecl below likewise reports no change.
   */
  @Override
  public void updateElement(IProcessConfigurator configurator) {
  }

  @Override
  public boolean updateOutDecl() {
    return false;
  }

  @Override
  public String getRichDialogId() {
    return fRichDialogId;
  }

  @Override
  public AssignmentDescription[] getStartMethodParameterMapping() {
    // Parsed anew from the stored text on every call; setStartMethodParameterMapping serializes
    // the text back.
    return AssignmentDescriptionsUtil.parse(fParameterMapping);
  }

  @Override
  public boolean isAsync() {
    // Always false; setAsync and setInnerRd below ignore their arguments.
    return false;
  }

  @Override
  public boolean isInnerRd() {
    return false;
  }

  @Override
  public void setAsync(boolean mode) {
  }

  @Override
  public void setInnerRd(boolean isInnerRd) {
  }

  @Override
  public void setRichDialogId(String richDialogId) {
    fRichDialogId = richDialogId;
  }

  @Override
  public void setStartMethodParameterMapping(AssignmentDescription[] paramMapping) {
    fParameterMapping = AssignmentDescriptionsUtil.toString(paramMapping);
  }

  @Override
  public RichDialogUserContextConfiguration getRichDialogUserContextConfiguration() {
    // Wraps the current Anything, which may still be null, in a new configuration object on each
    // call.
    return new RichDialogUserContextConfiguration(fRichDialogUserContext);
  }

  @Override
  public void setRichDialogUserContextConfiguration(RichDialogUserContextConfiguration contextConfiguration) {
    // Keeps the Anything held by the given configuration, so getRichDialogUserContextConfiguration
    // returns a wrapper around that same value.
    fRichDialogUserContext = contextConfiguration.getAnyhting();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    // The event is not used; only the project, the dialog id and the resolved start method (the
    // default one when unset) are checked.
    UserDialogCallValidator rdValidator = new UserDialogCallValidator(getIvyProject(), getRichDialogId(),
            getStartMethod());
    rdValidator.validate(result);
  }

  @Override
  public boolean representsAspect(String aspect) {
    // Always false: this info claims no aspect.
    return false;
  }

}
