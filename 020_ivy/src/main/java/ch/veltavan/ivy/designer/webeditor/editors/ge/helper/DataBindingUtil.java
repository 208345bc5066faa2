/*
 * Finds the user dialog behind a page element and exposes that dialog's data class to scripting.
 * The data class is exposed as a class and as a single variable named data. A data class that
 * fails to load is logged and turns into null or an empty list, never into an exception.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public final class DataBindingUtil
{
  private static final Logger LOGGER = Logger.getLogger(DataBindingUtil.class);
  public static final String DATA_BEAN_NAME = "data";
  /**
   * Prefix for expressions that reach into the data bean, for example data.name.
   */
  public static final String DATA_CLASS_PREFIX = DATA_BEAN_NAME + ".";

  /**
   * Returns null when the element's document is not backed by a workspace file. Otherwise the
   * dialog is looked up from that file.
   */
  public static IUserDialog getUserDialog(Element jsfElement)
  {
    IFile file = BindingUtil.getDocumentFile(jsfElement);
    if (file == null)
    {
      return null;
    }
    return UserDialogNavigationUtil.getUserDialog(file);
  }

  /**
   * The dialog's data class as ivy script class, or null (logged) if it cannot be loaded.
   */
  public static IIvyClass<?> getDataClass(IUserDialog userDialog)
  {
    try
    {
      return userDialog.getIvyScriptDataClass();
    }
    catch (ClassNotFoundException e)
    {
      LOGGER.error("Cannot load the data class", e);
      return null;
    }
  }

  /**
   * Gives the scripting context exactly one variable, data, typed to the dialog's data class. It
   * gives an empty list when that class cannot be loaded.
   */
  public static List<IVariable> getVariables(IUserDialog userDialog)
  {
    try
    {
      IIvyClass<?> ivyScriptDataClass = userDialog.getIvyScriptDataClass();
      return List.of(new Variable(DATA_BEAN_NAME, ivyScriptDataClass));
    }
    catch (ClassNotFoundException e)
    {
      LOGGER.error("Cannot create data context", e);
      return List.of();
    }
  }
}
