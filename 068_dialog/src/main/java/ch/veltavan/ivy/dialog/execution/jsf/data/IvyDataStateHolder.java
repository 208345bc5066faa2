/*
 * Wraps one dialog data object so that JSF state saving can store it as bytes and rebuild it
 * later. saveState writes the object with the Ivy script serializer into a byte array.
 * restoreState reads that array back, using the class loader of the project behind the root dialog
 * runtime so that project classes can be found. getData and setData expose the held object, and
 * the transient flag is only stored and returned.
 */
package ch.veltavan.ivy.dialog.execution.jsf.data;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;

public class IvyDataStateHolder implements StateHolder
{
  private boolean isTransient=false;
  private Object data;

  /**
   * Default constructor
   */
  public IvyDataStateHolder()
  {
    // used when the state is restored
  }
  
  /**
   * Creates an instance for the given value of the data.
   * @param data
   */
  public IvyDataStateHolder(Object data)
  {
    this.data = data;
  }


  @Override
  public Object saveState(final FacesContext context)
  {
    try 
    {
      return serialize(data);
    }
    catch (Exception ex)
    {
      // The message names the runtime class of the data object, and the serializer's exception is
      // kept as the cause.
      throw new IvyRuntimeException("Could not serialize dialog data class '"+data.getClass().getName()+"'", ex);
    }
  }

  private static byte[] serialize(final Object dataObject) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The serializer writes into the in-memory stream, and the bytes copied out by toByteArray
    // become the state that JSF keeps.
    new IvyScriptSerializer(new IvyDataOutputStream(bos)).writeObject(dataObject);
    return bos.toByteArray();
  }


  @Override
  public void restoreState(FacesContext context, Object state)
  {
    try 
    {
      DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
      // The class loader comes from the root dialog runtime found for this context, so restoring
      // needs a faces context that has a dialog runtime.
      ClassLoader classLoader = IJavaConfiguration.of(dialogRuntime.getIvyProject().project()).getClassLoader();
      // The state must be the byte array from saveState; any other type fails the cast, and the
      // failure is rethrown as IvyRuntimeException.
      data = deserialize(classLoader, (byte[])state);
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Could not deserialize dialog data class", ex);
    }
  }

  public Object getData()
  {
    return data;
  }
  
  private static Object deserialize(final ClassLoader classLoader, byte[] serializedData) throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(serializedData);
    return new IvyScriptDeserializer(new IvyDataInputStream(in), classLoader).readObject();
  }

  @Override
  public boolean isTransient()
  {
    // The flag defaults to false, so JSF saves this holder's state unless setTransient(true) was
    // called.
    return isTransient;
  }


  @Override
  public void setTransient(boolean newTransientValue)
  {
    isTransient = newTransientValue;
  }

  public void setData(Object data)
  {
    this.data = data;
  }


  
}
