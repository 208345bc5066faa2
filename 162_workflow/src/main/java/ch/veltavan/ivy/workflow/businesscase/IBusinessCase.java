package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.di.BusinessCaseProvider;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import com.google.inject.ProvidedBy;

/**
 * When an IBusinessCase is requested from the Guice injector, the instance comes from
 * BusinessCaseProvider.
 */
@ProvidedBy(BusinessCaseProvider.class)
@PublicAPI
public interface IBusinessCase extends ICase
{

  /**
   * <p>
   * API to find sub-Cases of this business case.
   * </p>
   *
   * <pre>
   * {@code
   * var subCases = ivy.case.subCases().getAll();    // Method call
   * var subCases = ivy.case.subCases.all;           // Member access
   * var subCases = ivy.case.subCases().getActive(); // Method call
   * var subCases = ivy.case.subCases.active;        // Member access
   * }
   * </pre>
   *
   * @return an interface to get all sub business cases of this business case. Will be empty when no sub Cases are
   *         present
   */
  @PublicAPI
  ISubCases subCases();

  /**
   * Gets the state of this business case.
   *
   * @return the case state
   */
  @Override
  @PublicAPI
  CaseState getState();

  /**
   * Gets the working time of this business case.
   *
   * @return the working time
   */
  @Override
  @PublicAPI
  Duration getWorkingTime();

  /**
   * Destroys this business case (see {@link ICase#destroy()}).
   */
  @Override
  @PublicAPI
  void destroy();

  /**
   * Retrieves the business case stage of this business case
   * @return the stage
   */
  @PublicAPI
  BusinessCaseStage getStage();

  /**
   * returns the {@link StageId} of the {@link ICase}
   * @return the current stage id
   */
  @PublicAPI
  StageId getStageId();

  /**
   * sets the current {@link StageId} on the {@link ICase}
   * @param stageId sets the stage
   */
  @PublicAPI
  void setStageId(String stageId);

  /**
   * sets the current {@link StageId} on the {@link ICase}
   * @param stageId sets the stage
   */
  @PublicAPI
  void setStageId(StageId stageId);

  /**
   * Internal method to set the stage id of the business case.
   *
   * @param stageId id of the stage to set
   */
  void setStageIdInternal(StageId stageId);

  /**
   * gets the active business case
   * @return the active business case or null
   */
  static IBusinessCase current()
  {
    // Outside any case context this returns null. Otherwise the result is whatever
    // getBusinessCase() gives for the current case, so inside a sub case callers get that rather
    // than the sub case itself.
    var caze = ICase.current();
    if (caze == null)
    {
      return null;
    }
    return caze.getBusinessCase();
  }

  /**
   * Gets the web startable from which this business case was started.
   * @return the web startable this case was started from
   */
  @PublicAPI
  IWebStartable getStartedFrom();
}
