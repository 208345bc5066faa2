package ch.veltavan.ivy.webservice.call;

import java.lang.reflect.Field;

import javax.xml.rpc.holders.Holder;

/** Small helper class for jax-rpc related tasks. */
public class JaxRpcUtil {
  /**
   * Extracts the value of a jaxRpc holder object.
   * @param val the jaxRpc holder
   * @return the value of the holder
   */
  public static Object getValueOfJaxRpcHolder(Object val) {
    // With assertions enabled, bad input fails the assertion. Otherwise it returns null instead of
    // throwing.
    if (val == null) {
      assert false : "The input param may not be null";
      return null;
    }

    if (val instanceof Holder == false) {
      assert false : "This is not a JaxRpcHolder compliant object";
      return null;
    }

    try {
      // getField finds only public fields, so a holder must expose a public field named value.
      Field f = val.getClass().getField("value");
      return f.get(val);
    }
    catch(Exception ex) {
      assert false : "Field not found because of: " + ex;
      return null;
    }
  }

  /**
   * Extracts the type of the value of a jaxRpc holder class.
   * @param holderClass the jaxRpc holder
   * @return the value class of the holder
   */
  public static Class<?> getValueTypeOfJaxRpcHolder(Class<?> holderClass) {
    if (holderClass == null) {
      assert false : "The input param may not be null";
      return null;
    }
    
    // This is only asserted. With assertions disabled, a non-holder class that has a public value
    // field still yields that field's type.
    assert isJaxRpcHolder(holderClass) : "This is not a JaxRpcHolder compliant class: "+holderClass.getName();

    try {
      Field f = holderClass.getField("value");
      return f.getType();
    }
    catch(Exception ex) {
      assert false : "Field not found because of: " + ex;
      return null;
    }
  }

  /**
   * Checks whether a class is a jaxRpc <b>value</b> holder.
   * @param clazz any class
   * @return true if the class implements the jaxRpc {@link Holder} interface
   */
  public static boolean isJaxRpcHolder(Class<?> clazz) {
    // null counts as not a holder rather than an error.
    if (clazz == null) {
      return false;
    }
    
    return Holder.class.isAssignableFrom(clazz);
  }
}
