/*
 * Builds an editor section where the user picks an authentication mode for a web service config
 * and enters a username and password. Each control is tied by a binding to a getter and setter
 * pair that reads and writes the current IWebServiceConfig. The chosen mode is stored on the
 * config as a feature class name, and the credentials are stored as named properties.
 * selectionChanged must run before any refresh or binding callback, because those dereference
 * wsInfo and model. The radio group offers a local "none" entry plus the registry's modes, and
 * hides the modes the selected library lacks.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.RadioGroupBinding;
import ch.veltavan.ivy.designer.ui.editor.binding.TextBinding;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceProperty;
import ch.veltavan.ivy.webservice.exec.AuthenticationMode;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class AuthenticationSection extends AbstractSection
{
  /**
   * Listed first in the radio group; getAuthType falls back to it when no library is found or no
   * mode's feature is present, and while it is selected the credential fields are disabled.
   */
  private static final AuthenticationMode NONE = new AuthenticationMode("none", "None", "No Authentication");

  /**
   * Null until selectionChanged assigns the selected service's info and config.
   */
  private IWebServiceInfo wsInfo;
  private IWebServiceConfig model;

  private RadioGroupBinding<AuthenticationMode> typeRadioGroupBinding;
  private TextBinding userNameTextBinding;
  private TextBinding passwordTextBinding;
  private Composite typeGroup;

  AuthenticationSection(Composite parent, IModifyable modifyable)
  {
    super(parent, "Authentication", 2);
    GridLayout layout = (GridLayout) panel.getLayout();
    layout.marginHeight = 0;
    layout.marginBottom = 10;
    createAuthType(modifyable);
    createUserName(modifyable);
    createPassword(modifyable);
    // Tab order follows creation order, so the three create calls above must run first, because
    // this line reads the bindings they assign.
    panel.setTabList(new Control[] {typeRadioGroupBinding.getControl(), userNameTextBinding.getControl(), passwordTextBinding.getControl()});
  }

  private void createAuthType(IModifyable modifyable)
  {
    List<AuthenticationMode> modes = getAuthenticationModes();

    formToolkit.createLabel(panel, "Type:");
    typeGroup = formToolkit.createComposite(panel);
    // One column per mode keeps all radio buttons on a single row; for example, NONE plus two
    // registry modes gives three columns.
    GridLayout typeGrid = new GridLayout(modes.size(), false);
    typeGrid.marginHeight = 0;
    typeGrid.verticalSpacing = 0;
    typeGrid.horizontalSpacing = 0;
    typeGrid.marginWidth = 0;
    typeGroup.setLayout(typeGrid);
    GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
    typeGroup.setLayoutData(layoutData);
    for (AuthenticationMode mode : modes)
    {
      Button btn = formToolkit.createButton(typeGroup, mode.getName(), SWT.RADIO);
      GridData data = new GridData();
      data.exclude = false;
      btn.setLayoutData(data);
      btn.setToolTipText(mode.getDescription());
      // Each button carries its mode object, and its tooltip shows the mode's description.
      btn.setData(mode);
    }
    typeRadioGroupBinding = new RadioGroupBinding<>(typeGroup, modifyable, this::getAuthType, this::setAuthType);
    // Buttons for modes the current library does not offer are hidden; NONE always stays visible.
    typeRadioGroupBinding.setVisibler(this::isAuthTypeVisible);
  }

  private static List<AuthenticationMode> getAuthenticationModes()
  {
    List<AuthenticationMode> modes = new ArrayList<>();
    modes.add(NONE);
    // NONE always comes first; the registry's modes follow in the order the registry returns them.
    modes.addAll(WebServiceCallLibraryRegistry.getAuthenticationModes());
    return modes;
  }

  private void createUserName(IModifyable modifyable)
  {
    Text userNameText = createLabelAndText("Username:");
    userNameText.setToolTipText("Name of the user.");
    userNameTextBinding = new TextBinding(userNameText, modifyable, this::getUserName, this::setUserName);
    // Username and password are editable only while a library is found and a mode other than NONE
    // is active.
    userNameTextBinding.setEnabler(this::isPropertyAvailable);
  }

  private void createPassword(IModifyable modifyable)
  {
    Text passwordText = createLabelAndPassword("Password:");
    passwordText.setToolTipText("Password of the user.");
    passwordTextBinding = new TextBinding(passwordText, modifyable, this::getPassword, this::setPassword);
    passwordTextBinding.setEnabler(this::isPropertyAvailable);
  }

  private AuthenticationMode getAuthType()
  {
    WebServiceCallLibrary library = getLibrary();
    if (library == null)
    {
      return NONE;
    }
    // Returns any of the library's modes whose feature class name is present in the config, so the
    // radio selection mirrors what is stored rather than a separate field.
    return library.getAuthenticationModes().stream()
            .filter(mode -> model.hasFeature(mode.getFeatureClass().getName()))
            .findAny()
            .orElse(NONE);
  }

  private void setAuthType(AuthenticationMode mode)
  {
    // Strips the feature of every mode of every registered library first, so switching modes never
    // leaves the previous mode's feature behind; a mode with a null feature class only clears.
    removeFeatureClasses();
    if (mode.getFeatureClass() != null)
    {
      model.addFeature(mode.getFeatureClass().getName());
    }
  }

  private boolean isAuthTypeVisible(AuthenticationMode mode)
  {
    if (NONE.equals(mode))
    {
      return true;
    }
    WebServiceCallLibrary library = getLibrary();
    if (library == null)
    {
      return false;
    }
    return library.hasAuthenticationMode(mode);
  }

  private void removeFeatureClasses()
  {
    WebServiceCallLibraryRegistry.getLibraries().stream()
            .flatMap(lib -> lib.getAuthenticationModes().stream())
            .forEach(auth -> removeFeature(auth.getFeatureClass()));
  }

  private boolean isPropertyAvailable()
  {
    if (getLibrary() == null || NONE.equals(getAuthType()))
    {
      return false;
    }
    return true;
  }

  private WebServiceCallLibrary getLibrary()
  {
    // Resolves the service's library identifier through the registry; callers treat a null result
    // as "no library".
    return WebServiceCallLibraryRegistry.findLibrary(wsInfo.getLibrary());
  }

  private void removeFeature(Class<?> featureClass)
  {
    if (featureClass != null)
    {
      // A feature class absent from the config is skipped, so removing is harmless when nothing
      // was set.
      model.getFeature(featureClass.getName()).ifPresent(f -> model.removeFeature(f));
    }
  }

  private String getUserName()
  {
    return getPropertyValueOrEmptyString("username");
  }

  private void setUserName(String userName)
  {
    // Passing false means that a missing property is created as a plain property.
    setOrAddProperty("username", userName, false);
  }

  private String getPassword()
  {
    return getPropertyValueOrEmptyString("password");
  }


  private void setPassword(String password)
  {
    // Passing true means that a missing password property is created through addPasswordProperty.
    setOrAddProperty("password", password, true);
  }

  private String getPropertyValueOrEmptyString(String name)
  {
    Optional<IWebServiceProperty> property = getProperty(name);
    // A missing property reads as an empty string, so the text field shows blank rather than
    // failing.
    return property.map(IWebServiceProperty::getValue).orElse("");
  }

  private void setOrAddProperty(String name, String value, boolean isPassword)
  {
    // An existing property is updated in place and a new one is created only when absent, so
    // repeated edits never add duplicates.
    Optional<IWebServiceProperty> property = getProperty(name);
    if (property.isPresent())
    {
      property.get().setValue(value);
    }
    else
    {
      if (isPassword)
      {
        model.addPasswordProperty(name, value);
      }
      else
      {
        model.addProperty(name, value);
      }
    }
  }

  private Optional<IWebServiceProperty> getProperty(String name)
  {
    return model.getProperty(name);
  }

  /**
   * Re-reads all three bindings from the current model, which also re-evaluates visibility and
   * enablement.
   */
  void refresh()
  {
    typeRadioGroupBinding.refresh();
    userNameTextBinding.refresh();
    passwordTextBinding.refresh();
  }

  /**
   * The fields must be assigned before refresh, since every binding getter reads them.
   */
  void selectionChanged(IWebServiceInfo info, IWebServiceConfig data)
  {
    wsInfo = info;
    model = data;
    refresh();
  }
}
