package ch.veltavan.ivy.dialog.execution.jsf.data;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.IDialogDataHandle;
import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.util.IvyRuntimeException;

/**
 * Accessor to the dialog data object.
 */
public class DialogDataHandle implements IDialogDataHandle
{
  /**
   * Accessor to process data, stored in a class loader local variable.
   */
  private final ClassLoaderLocalVariable<Object> processData; 
  
  /**
   * Creates the accessor with startup data for dialog data
   * @param dialogConfig
   */
  public DialogDataHandle(IUserDialog dialogConfig)
  {
    Object processDataObject = createProcessData(dialogConfig);
    IJavaConfiguration javaConfiguration = IJavaConfiguration.of(dialogConfig.project());
    // The data is kept per class loader holder of the project, so it is tied to the project's
    // current class loader.
    this.processData = createClassloaderVar(javaConfiguration);
    this.processData.set(processDataObject);
  }
  
  /**
   * create the process data classloader local var.
   * @param javaConfiguration
   * @return class loader local variable
   */
  private static ClassLoaderLocalVariable<Object> createClassloaderVar(IJavaConfiguration javaConfiguration)
  {
    return ClassLoaderLocalVariable.create().forClassLoaderHolder(javaConfiguration.getClassLoaderHolder());
  }
  
  /**
   * @param userDialog
   * @return process data instance
   */
  static Object createProcessData(IUserDialog userDialog)
  {
    try
    {
      // Needs an accessible no-argument constructor. Any failure, including one thrown by the
      // constructor, is wrapped together with the dialog id.
      return userDialog.getIvyScriptDataClass().newInstance();
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Process data creation failed for dialog " + userDialog.getId(), ex);
    }
  }
  
  @Override
  public Object getData()
  {
    Object dataObject = this.processData.get();
    // A null value is treated as stale data, not as empty data. This also means setData(null)
    // makes the next getData throw.
    if (dataObject == null)
    {
      throw new IllegalStateException("Current process data are no longer valid. Start your process or task again. This error is likely to occur when a new version of the dialog was deployed, while you were working on it.");
    }
    return dataObject;
  }

  @Override
  public void setData(Object data)
  {
    this.processData.set(data);
  }
}
