/*
 * Resolves the configuration editor for an extension bean by class name through a project class
 * loader, and reports the outcome as an EditorLoadingState. It first looks for a class named after
 * the bean plus the editor suffix; when that class is found and has the right type, it hands it to
 * the tab's createEditor. Otherwise it loads and instantiates the bean itself. Any caught failure
 * is kept in a field so toUserMessage can append its stack trace to the state's message.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension;

import ch.veltavan.ivy.process.extension.ICommonProcessExtensionConfigurationEditor;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

class EditorLoader {

  private final Supplier<ClassLoader> projectClassLoader;

  /**
   * Throwable caught by the latest load call and reset at its start; it stays null when that call
   * succeeded or failed without an exception.
   */
  private Throwable error;

  /**
   * Each state carries the text shown to the user; the success state's text is never shown by
   * ExternalBeanTab, which displays only non-success states.
   */
  static enum EditorLoadingState {
    EDITOR_LOADED_SUCCESSFULLY("Invalid state"),
    EDITOR_INITIALIZATION_FAILED("Error during instanziating the editor of the bean"),
    EDITOR_DOES_NOT_IMPLEMENT_CORRECT_INTERFACE(
            "Editor class must implement the interface veltavan.cs.webapp.pi.ConfigurationEditor"),
    EDITOR_CLASS_LOAD_PROBLEM("Error during loading the editor of the bean"),
    BEAN_LOADED_WITHOUT_EDITOR("There is no editor for this bean"),
    BEAN_LOADING_FAILED("Error during loading of the bean"),
    BEAN_INITIALIZATION_FAILED("Error during bean instanziating."),
    NO_VALID_BEAN_CONFIGURED("Please specify a valid bean.");

    private final String msg;

    private EditorLoadingState(String msg) {
      this.msg = msg;
    }

    public String getMessage() {
      return msg;
    }
  }

  EditorLoader(Supplier<ClassLoader> projectClassLoader) {
    this.projectClassLoader = projectClassLoader;
  }

  /**
   * Blank or null names stop before any class loading. Example: for bean a.B the editor class
   * a.B$Editor is tried first, and only if it is absent is a.B itself loaded.
   */
  EditorLoadingState loadExternalSettingsView(String extBeanName, ExternalBeanTab tab) {
    Class<?> editorClass = null;
    error = null;
    if (StringUtils.isBlank(extBeanName)) {
      return EditorLoadingState.NO_VALID_BEAN_CONFIGURED;
    }

    String editorClassName = extBeanName + TabSectionBeanClass.EDITOR_POSTFIX;
    try {
      // The class is initialized here. A missing editor class is not an error: control falls
      // through to loading the bean without an editor.
      editorClass = Class.forName(editorClassName, true, projectClassLoader.get());
    } catch (ClassNotFoundException nfex) {
      // do nothing
    } catch (Throwable th) {
      error = th;
      return EditorLoadingState.EDITOR_CLASS_LOAD_PROBLEM;
    }
    if (editorClass != null) {

      if (!ICommonProcessExtensionConfigurationEditor.class.isAssignableFrom(editorClass)) {
        editorClass = null;
        return EditorLoadingState.EDITOR_DOES_NOT_IMPLEMENT_CORRECT_INTERFACE;
      }

      try {
        // The tab builds and shows the editor; any exception from that is reported as
        // EDITOR_INITIALIZATION_FAILED.
        tab.createEditor((Class<ICommonProcessExtensionConfigurationEditor>) editorClass);
        return EditorLoadingState.EDITOR_LOADED_SUCCESSFULLY;
      } catch (Throwable th) {
        error = th;
        return EditorLoadingState.EDITOR_INITIALIZATION_FAILED;
      }
    }

    Class<?> extBeanImpl;
    try {
      extBeanImpl = Class.forName(extBeanName, true, projectClassLoader.get());
    } catch (Throwable ex) {
      error = ex;
      return EditorLoadingState.BEAN_LOADING_FAILED;
    }

    // A class that does not implement IUserProcessExtension reports BEAN_LOADING_FAILED with no
    // recorded error, so its message has no stack trace.
    if (!IUserProcessExtension.class.isAssignableFrom(extBeanImpl)) {
      return EditorLoadingState.BEAN_LOADING_FAILED;
    }

    try {
      // Requires a no-argument constructor; its absence or any constructor failure ends in
      // BEAN_INITIALIZATION_FAILED.
      IUserProcessExtension extBeanInstance =
              (IUserProcessExtension) extBeanImpl.getDeclaredConstructor().newInstance();
      extBeanInstance.toString();
      return EditorLoadingState.BEAN_LOADED_WITHOUT_EDITOR;
    } catch (Throwable th) {
      error = th;
      return EditorLoadingState.BEAN_INITIALIZATION_FAILED;
    }
  }

  /**
   * A null state yields the fallback text. The stack trace comes from whichever load call last set
   * error, not necessarily the one that produced the given state.
   */
  String toUserMessage(EditorLoadingState stateOfLoading) {
    String msg = "Invalid state";
    if (stateOfLoading != null) {
      msg = stateOfLoading.getMessage();
    }

    if (error != null) {
      msg += "\n";
      msg += "Error:\n";
      msg += ExceptionUtils.getStackTrace(error);
    }
    return msg;
  }
}
