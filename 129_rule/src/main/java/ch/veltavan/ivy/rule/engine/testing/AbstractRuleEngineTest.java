/*
 * Base class for JUnit tests that sets up the rule engine once per test class. It selects the
 * Janino compiler for the Drools Java dialect and installs the test DI module, then undoes both
 * after the class.
 */
package ch.veltavan.ivy.rule.engine.testing;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.rule.engine.testing.di.module.RuleEngineTestModule;

import com.google.inject.Module;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public abstract class AbstractRuleEngineTest
{
  private static final String DROOLS_DIALECT_JAVA_COMPILER = "drools.dialect.java.compiler";

  @BeforeClass
  public static void setupTestRuleEngine()
  {
    System.setProperty(DROOLS_DIALECT_JAVA_COMPILER, "JANINO");
    DiCore.installModules(new Module[]{new RuleEngineTestModule()});
  }
  
  @AfterClass
  public static void resetRuleEngine()
  {
    System.clearProperty(DROOLS_DIALECT_JAVA_COMPILER);
    DiCore.reset();
  }
}
