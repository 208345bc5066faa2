/*
 * Serializes an IvyErrorObject in a fixed order: oid, message, code, illegal value, parameter
 * count, then each parameter. readObject reads the same order back. Before writing, the message is
 * passed to a macro expansion bridge that is looked up by reflection once per coder instance. When
 * the bridge cannot be loaded, the message is sent unchanged.
 */
package ch.veltavan.ivy.ulc.shared.coders;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.shared.IObjectInputStream;
import com.solvozo.base.shared.IObjectOutputStream;
import com.solvozo.base.shared.IStreamCoder;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Coder for {@link IvyErrorObject}. The message is macro expanded
 * during encoding.
 */
public class IvyErrorObjectCoder implements IStreamCoder<IvyErrorObject>
{
  private Method fMacroExpandMethod;
  private Object fMacroExpandBridge;
  /**
   * Set on the first expansion attempt whether or not the lookup succeeds, so a missing bridge is
   * not searched for again.
   */
  private boolean fAlreadyTriedToLoadBridge = false;


  @Override
  public String getPeerClassName()
  {
    return IvyErrorObject.class.getName();
  }

  @Override
  public IvyErrorObject readObject(IObjectInputStream in) throws IOException
  {
    int oid = in.readInt();
    String message = in.readUTF(); 
    String errorCode = in.readUTF();
    Serializable illegalValue = (Serializable) in.readObject();
    // The count prefix sizes the array; a count of zero gives an empty parameter array.
    int parameterCount = in.readInt();
    Object[] parameters = new Object[parameterCount];
    for (int i= 0; i < parameterCount; i++)
    {
      parameters[i] = in.readObject();
    }
    return IvyErrorObject.create(oid, message, errorCode, illegalValue, parameters);
  }

  @Override
  public void writeObject(IObjectOutputStream out, IvyErrorObject error) throws IOException
  {
    out.writeInt(error.getOid());
    String message = error.getMessage();
    // The stream carries the expanded text, so a decoded object holds the expanded message rather
    // than the original one.
    message = expandMessage(message);
    out.writeUTF(message);
    out.writeUTF(error.getCode());
    out.writeObject(error.getIllegalValue());
    out.writeInt(error.getParameter().length);
    for (Object para : error.getParameter())
    {
      out.writeObject(para);
    }
  }

  private String expandMessage(String message)
  {
    if (!fAlreadyTriedToLoadBridge)
    {
      // Set before the try block, so a failed lookup is not retried.
      fAlreadyTriedToLoadBridge = true;
      try
      {
        Class<?> me = Class.forName("ch.veltavan.ivy.macroexpandbridge.MacroExpandBridgeManager");
        Method getMacroExpandBridgeManagerMethod = me.getDeclaredMethod("getMacroExpandBridgeManager", (Class< ?>[]) null);
        // getMacroExpandBridgeManager is invoked as a static method, so Method.invoke ignores the
        // target argument.
        Object manager = getMacroExpandBridgeManagerMethod.invoke(me, (Object[]) null);
        Method getMacroExpandBridgeMethod = manager.getClass().getDeclaredMethod("getMacroExpandBridge", (Class< ?>[]) null);
        fMacroExpandBridge = getMacroExpandBridgeMethod.invoke(manager, (Object[]) null);
        fMacroExpandMethod = (fMacroExpandBridge.getClass().getDeclaredMethod("macroExpand", String.class));
        fMacroExpandMethod.setAccessible(true);
      }
      catch (Exception ex)
      {
        // Any failure, such as the class being absent, clears both fields, and every later message
        // then passes through unchanged.
        fMacroExpandMethod = null;
        fMacroExpandBridge = null;
      }
    }
      
    String expandMessage = message;
    if (fMacroExpandBridge != null && fMacroExpandMethod != null)
    {
      try
      {
        expandMessage = (String) fMacroExpandMethod.invoke(fMacroExpandBridge, message);
      }
      catch (Exception ex)
      {
        // A failure during a single expansion replaces the message with an error text that quotes
        // the original, instead of throwing from writeObject.
        expandMessage = "Error in macro expansion of the string \"" + message + "\"";
      }
    }
    return expandMessage;
  }
}
