/*
 * Form section that edits how a REST client authenticates: a radio group picks the type, and
 * username and password fields hold the credentials. Each is tied to the current IRestClientConfig
 * by a binding with a getter and setter. The type is not stored as a value; it is worked out from
 * which authentication feature class the model holds, and choosing a type swaps those features.
 * Credentials live in the model properties "username" and "password". selectionChanged must set
 * the model before the bindings refresh, since the model starts unset.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.RadioGroupBinding;
import ch.veltavan.ivy.designer.ui.editor.binding.TextBinding;
import ch.veltavan.ivy.rest.client.authentication.HttpBasicAuthenticationFeature;
import ch.veltavan.ivy.rest.client.authentication.HttpDigestAuthenticationFeature;
import ch.veltavan.ivy.rest.client.authentication.NtlmAuthenticationFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
class AuthenticationSection extends AbstractSection {

  private RadioGroupBinding<AuthType> authenticationBinding;
  private TextBinding userNameTextBinding;
  private TextBinding passwordTextBinding;
  private IRestClientConfig model;

  /**
   * Each type names the feature class that stands for it in the model. NONE has none, so it is
   * never found in the model and serves only as the fallback.
   */
  private enum AuthType {
    NONE(null, "None", "No Authentication"),
    BASIC(HttpBasicAuthenticationFeature.class, "HTTP Basic", "HTTP Basic Authentication"),
    DIGEST(HttpDigestAuthenticationFeature.class, "HTTP Digest", "HTTP Digest Authentication"),
    NTLM(NtlmAuthenticationFeature.class, "NTLM", "NTLM Authentication");
    
    private final Class<?> featureClazz;
    private final String name;
    private final String tooltip;

    private AuthType(Class<?> featureClazz, String name, String tooltip) {
      this.featureClazz = featureClazz;
      this.name = name;
      this.tooltip = tooltip;
    }
    
  }

  final Label typeLabel;

  AuthenticationSection(Composite parent, IModifyable modifyable) {
    super(parent, "Authentication", 2, 0);
    GridLayout layout = (GridLayout) panel.getLayout();
    layout.marginHeight = 0;
    layout.marginBottom = 10;

    // Controls are created in display order: the type label, then the radio group, then the
    // credential rows.
    this.typeLabel = formToolkit.createLabel(panel, "Type:");
    
    createType(modifyable);
    createUserName(modifyable);
    createPassword(modifyable);
  }

  void selectionChanged(IRestClientConfig selectedRestClientConfig) {
    this.model = selectedRestClientConfig;
    refresh();
  }

  void refresh() {
    this.authenticationBinding.refresh();
    this.userNameTextBinding.refresh();
    this.passwordTextBinding.refresh();
  }

  private void createType(IModifyable modifyable) {
    Composite typeGroup = formToolkit.createComposite(panel);
    RowLayout layout = new RowLayout();
    layout.marginHeight = 0;
    layout.marginTop = 0;
    layout.spacing = 0;
    layout.wrap = true;
    typeGroup.setLayout(layout);
    // Creates one radio button per type in declaration order, labelled with its name and carrying
    // the enum constant as widget data.
    for (AuthType type : AuthType.values()) {
      Button noneRadio = formToolkit.createButton(typeGroup, type.name, SWT.RADIO);
      noneRadio.setToolTipText(type.tooltip);
      noneRadio.setData(type);
    }
    this.authenticationBinding = new RadioGroupBinding<>(typeGroup, modifyable,
            this::getAuthType, this::setAuthType);
  }

  private void createUserName(IModifyable modifyable) {
    Text userNameText = createLabelAndText("Username:");
    userNameText.setToolTipText("Name of the user.");
    this.userNameTextBinding = new TextBinding(userNameText, modifyable,
            this::getUserName, this::setUserName);
    // Username and password can be edited only while a type other than NONE is selected.
    this.userNameTextBinding.setEnabler(this::isAuthEnabled);
  }

  private void createPassword(IModifyable modifyable) {
    Text passwordText = createLabelAndPassword("Password:");
    passwordText.setToolTipText("Password of the user.");
    this.passwordTextBinding = new TextBinding(passwordText, modifyable,
            this::getPassword, this::setPassword);
    this.passwordTextBinding.setEnabler(this::isAuthEnabled);
  }

  /**
   * Example: a model holding the HTTP Digest feature gives DIGEST, and a model with none of the
   * three gives NONE.
   */
  private AuthType getAuthType() {
    return Arrays.stream(AuthType.values())
            .filter(type -> hasFeature(type.featureClazz))
            .findAny()
            .orElse(AuthType.NONE);
  }

  private void setAuthType(AuthType auth) {
    // All three feature classes are removed before the chosen one is added, so the previous type's
    // feature is dropped. Choosing NONE only removes, because addFeature skips null.
    Arrays.stream(AuthType.values()).forEach(type -> removeFeature(type.featureClazz));
    addFeature(auth.featureClazz);
  }

  private boolean isAuthEnabled() {
    return !AuthType.NONE.equals(getAuthType());
  }

  private boolean hasFeature(Class<?> featureClass) {
    if (featureClass == null) {
      return false;
    }
    return this.model.hasFeature(featureClass.getName());
  }

  private void addFeature(Class<?> featureClass) {
    if (featureClass != null) {
      this.model.addFeature(featureClass.getName());
    }
  }

  private void removeFeature(Class<?> featureClass) {
    if (featureClass == null) {
      return;
    }
    // Features are looked up by the class's fully qualified name, which is also how hasFeature and
    // addFeature refer to them.
    Optional<IRestFeature> feature = this.model.getFeature(featureClass.getName());
    feature.ifPresent(f -> this.model.removeFeature(f));
  }

  private String getUserName() {
    return getPropertyValueOrEmptyString("username");
  }

  /**
   * A missing property reads as an empty string, so the credential getters never return null.
   */
  private String getPropertyValueOrEmptyString(String name) {
    Optional<IRestProperty> property = getProperty(name);
    return property.map(IRestProperty::getValue).orElse("");
  }

  private Optional<IRestProperty> getProperty(String name) {
    return this.model.getProperty(name);
  }

  private void setUserName(String userName) {
    setOrAddProperty("username", userName, false);
  }

  private String getPassword() {
    return getPropertyValueOrEmptyString("password");
  }

  private void setPassword(String password) {
    setOrAddProperty("password", password, true);
  }

  /**
   * An existing property is updated in place whatever isPassword says. The flag only decides
   * whether a newly created property is a password property.
   */
  private void setOrAddProperty(String name, String value, boolean isPassword) {
    Optional<IRestProperty> property = getProperty(name);
    if (property.isPresent()) {
      property.get().setValue(value);
    } else if (isPassword) {
      this.model.addPasswordProperty(name, value);
    } else {
      this.model.addProperty(name, value);
    }
  }

}
