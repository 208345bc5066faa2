package ch.veltavan.ivy.richdialog.testframework;

import com.solvozo.testframework.operator.AWTContainerOperator;

/**
 * Defines common means (or accesses) that can be used by all test cases.
 *
 */
public class RichDialogTestContext
{
  /**
   * Both operators stay null until set. The suite sets both before each test executes.
   */
  private AWTContainerOperator fTestSuiteRootContainerOperator;
  private AWTContainerOperator fTestRootContainerOperator;

  public RichDialogTestContext()
  {
  }

  /**
   * Sets the root container operator of the test suite.
   *
   * @param testSuiteRootContainerOperator test suite root container
   */
  public void setTestSuiteRootContainerOperator(AWTContainerOperator testSuiteRootContainerOperator)
  {
    fTestSuiteRootContainerOperator = testSuiteRootContainerOperator;
  }

  /**
   * Returns the root container operator of the test suite.
   *
   * @return root container operator of the test suite
   */
  public AWTContainerOperator getTestSuiteRootContainerOperator()
  {
    return fTestSuiteRootContainerOperator;
  }

  /**
   * Sets the root container operator of the test component.
   *
   * @param testRootContainerOperator test root container
   */
  public void setTestRootContainerOperator(AWTContainerOperator testRootContainerOperator)
  {
    fTestRootContainerOperator = testRootContainerOperator;
  }

  /**
   * Returns the root container operator of the test component.
   *
   * @return root container operator of the test component
   */
  public AWTContainerOperator getTestRootContainerOperator()
  {
    return fTestRootContainerOperator;
  }

}
