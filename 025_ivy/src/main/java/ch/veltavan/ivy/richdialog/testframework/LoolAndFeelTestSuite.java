package ch.veltavan.ivy.richdialog.testframework;

import ch.veltavan.awtExt.LookAndFeelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.Suite;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Execute test-suites for a set of defined Look & Feels in a suite.
 * 
 * <p>
 * The tested look & feels can be set by the system property {@link #SYSTEM_PROPERTY_TESTED_LOOL_AND_FEEL}.
 * </p>
 * 
 */
public class LoolAndFeelTestSuite extends Suite
{
  /**
   * Defines the Look & Feel to execute the tests with. If <code>null</code> or empty string the {@link AbstractIvyJnlpRemoteServerTestCase#DEFAULT_LOOK_AND_FEEL} is used.
   * If 'all', all available Look & Feels are put in dialogs for testing. otherwise the single Look & Feel named will be used (if found)
   * Use the name of the enum constant.
   */
  private static final String SYSTEM_PROPERTY_TESTED_LOOL_AND_FEEL = "ch.veltavan.ivy.richdialog.testframework.testedLookAndFeels";

  /**
   * The parent is given an empty list; getChildren() returns these runners instead, one per look
   * and feel.
   */
  private final ArrayList<Runner> fLookAndFeelRunners = new ArrayList<Runner>();

  public LoolAndFeelTestSuite(Class<?> clazz) throws Throwable
  {
    super(clazz, Collections.<Runner> emptyList());
    LookAndFeelUtil.LookAndFeel[] parametersList;
    String testedLookAndFeel = System.getProperty(SYSTEM_PROPERTY_TESTED_LOOL_AND_FEEL);
    // "all" matches in any case. Any other non-blank value must be an enum constant name, case
    // included. An unset or blank property falls back to the default.
    if ("all".equalsIgnoreCase(testedLookAndFeel))
    {
      parametersList = LookAndFeelUtil.LookAndFeel.values();
    }
    else if (StringUtils.isNotBlank(testedLookAndFeel))
    {
      // valueOf throws IllegalArgumentException for a name that is no constant of the enum.
      LookAndFeelUtil.LookAndFeel testingLookAndFeel = LookAndFeelUtil.LookAndFeel.valueOf(testedLookAndFeel);
      if (testingLookAndFeel == null)
      {
        throw new IllegalStateException("Could not find Look & Feel: " + testedLookAndFeel);
      }
      parametersList = new LookAndFeelUtil.LookAndFeel[] {testingLookAndFeel};
    }
    else
    {
      parametersList = new LookAndFeelUtil.LookAndFeel[] {AbstractIvyJnlpRemoteServerTestCase.DEFAULT_LOOK_AND_FEEL};      
    }
    
    for (int i = 0; i < parametersList.length; i++)
    {
      fLookAndFeelRunners.add(new TestClassRunnerForLookAndFeel(getTestClass().getJavaClass(), parametersList[i]));
    }
  }

  protected List<Runner> getChildren()
  {
    return fLookAndFeelRunners;
  }

  private class TestClassRunnerForLookAndFeel extends BlockJUnit4ClassRunner
  {
    private final LookAndFeelUtil.LookAndFeel fLookAndFeel;

    TestClassRunnerForLookAndFeel(Class<?> testClass, LookAndFeelUtil.LookAndFeel lookAndFeel) throws InitializationError
    {
      super(testClass);
      fLookAndFeel = lookAndFeel;
    }

    @Override
    public Object createTest() throws Exception
    {
      // The look and feel is set statically before each test instance is created, so every
      // instance built by this runner uses this runner's look and feel.
      AbstractIvyJnlpRemoteServerTestCase.setLookAndFeelClassname(fLookAndFeel.getInfo().getClassName());
      return super.createTest();
    }

    protected String getName()
    {
      // Wraps the look and feel's name in brackets. testName appends this to the method name, e.g.
      // "testSuite[<name>]", so runs stay apart in reports.
      return String.format("[%s]", fLookAndFeel.getInfo().getName());
    }

    protected String testName(FrameworkMethod method)
    {
      return String.format("%s%s", method.getName(), getName());
    }

    protected Statement classBlock(RunNotifier notifier)
    {
      // Skips the class-level @BeforeClass, @AfterClass and class rules here. The outer Suite runs
      // them once around all look-and-feel runs.
      return childrenInvoker(notifier);
    }

  }
}
