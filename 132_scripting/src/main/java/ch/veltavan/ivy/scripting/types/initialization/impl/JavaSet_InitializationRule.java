/*
 * Supplies the initial and invalid values for java.util.Set script variables through one
 * SINGLETON.
 */
package ch.veltavan.ivy.scripting.types.initialization.impl;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("javadoc")
public class JavaSet_InitializationRule extends AbstractIvyInitializationRule<Set> {

  public static final JavaSet_InitializationRule SINGLETON = new JavaSet_InitializationRule();
  
  private JavaSet_InitializationRule() {
    super(Set.class, Kind.MUTABLE, true);
  }
  
  @Override
  public Set getDefaultObject() { 
    // A new empty HashSet is made on each call, so no two variables share one default set; the
    // invalid value is null.
    return new HashSet();
  }
  
  @Override
  public Set getInvalidValue() {
    return null;
  }
}
