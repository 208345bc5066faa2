package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import java.util.Optional;

/**
 * Create a task and attaches business properties.
 */
public class TaskAndCaseCreationOptions {

  /**
   * Possible kinds of starting processes for which task and case creation can be used.
   */
  public enum ProcessStartKind {
    PROCESS,
    CASEMAP_INITIAL,
    /**
     * The only kind that requires a business case.
     */
    CASEMAP_SIDESTEP,
    SIGNALED
  }

  private final IProcessStart processStart;
  private final ProcessStartKind processStartKind;
  private final IBusinessCase businessCase;

  /**
   * Creates a {@link TaskAndCaseCreationOptions} instance.
   *
   * <p>If {@code processStartKind} is {@link ProcessStartKind#CASEMAP_SIDESTEP}
   * use the other constructor which takes a {@code attachToBusinessCase} parameter.</p>
   *
   * @param processStart start of process for which task and case creation are to be used. Must not be {@code null}
   * @param processStartKind additional information about the kind of process start. Must not be {@code null}
   */
  public TaskAndCaseCreationOptions(IProcessStart processStart, ProcessStartKind processStartKind) {
    // Passes no business case, so this constructor throws for CASEMAP_SIDESTEP.
    this(processStart, processStartKind, null);
  }

  /**
   * Creates a {@link TaskAndCaseCreationOptions} instance.
   *
   * @param processStart start of process for which task and case creation are to be used. Must not be {@code null}
   * @param processStartKind additional information about the kind of process start. Must not be {@code null}
   * @param attachToBusinessCase business case that the new case should belong to. Required if
   *    {@code processStartKind} is {@link ProcessStartKind#CASEMAP_SIDESTEP}, otherwise must be {@code null}
   *
   * @throws IllegalArgumentException if {@code attachToBusinessCase} is {@code null} and {@code processStartKind}
   *     is {@link ProcessStartKind#CASEMAP_SIDESTEP}, or not {@code null} and {@code processStartKind} is not
   *     {@link ProcessStartKind#CASEMAP_SIDESTEP}
   */
  public TaskAndCaseCreationOptions(IProcessStart processStart, ProcessStartKind processStartKind,
          IBusinessCase attachToBusinessCase) {
    // The null checks must come first. With a null kind and a business case, the second rule below
    // would otherwise throw with a misleading message.
    API.checkParameterNotNull(processStart, "processStart");
    API.checkParameterNotNull(processStartKind, "processStartKind");

    // Together with the next check: a business case is present exactly when the kind is
    // CASEMAP_SIDESTEP.
    if (processStartKind == ProcessStartKind.CASEMAP_SIDESTEP && attachToBusinessCase == null) {
      throw new IllegalArgumentException(
              "Parameter attachToBusinessCase must not be null if processStartKind is " +
                      ProcessStartKind.CASEMAP_SIDESTEP);
    }
    if (processStartKind != ProcessStartKind.CASEMAP_SIDESTEP && attachToBusinessCase != null) {
      throw new IllegalArgumentException(
              "Parameter attachToBusinessCase must be null if processStartKind is not " +
                      ProcessStartKind.CASEMAP_SIDESTEP);
    }
    // Fields are assigned only after all checks, so a rejected combination never yields an
    // instance.
    this.businessCase = attachToBusinessCase;
    this.processStart = processStart;
    this.processStartKind = processStartKind;
  }

  /**
   * Start of process for which task and case creation are to be used.
   *
   * @return processStart
   */
  public IProcessStart getProcessStart() {
    return processStart;
  }

  /**
   * Business case that the new case should belong to.
   *
   * <p>Only for {@link ProcessStartKind#CASEMAP_SIDESTEP}, where it is required, optional (otherwise {@code null})</p>
   *
   * @return optional of businessCase
   */
  public Optional<IBusinessCase> getAttachToBusinessCase() {
    // Empty exactly when the kind is not CASEMAP_SIDESTEP.
    return Optional.ofNullable(businessCase);
  }

  /**
   * Additional information about the kind of process start.
   *
   * @return processStartKind
   */
  public ProcessStartKind getProcessStartKind() {
    return processStartKind;
  }
}
