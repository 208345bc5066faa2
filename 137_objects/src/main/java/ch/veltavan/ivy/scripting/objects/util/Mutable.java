package ch.veltavan.ivy.scripting.objects.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates whether or not a class is mutable.
 * 
 * <p>Example:</p>
<pre>
  @Mutable
  public class MyCompositeNumber extends CompositeObject
  {
    private Number number;

    public Number getNumber()
    {
      return number;
    }

    public void setNumber(Number number)
    {
      this.number = number;
    }

    public boolean isMyNumberEven()
    {
      return number != null && number.intValue() % 2 == 0;
    }
  }
</pre>
 **/
@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mutable 
{
  /**
   * Indicates whether or not a class is mutable
   * 
   * @return class is mutable or not (default: true)
   */
  boolean value() default true;
}
