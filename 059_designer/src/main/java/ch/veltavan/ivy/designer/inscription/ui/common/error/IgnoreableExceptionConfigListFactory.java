/*
 * Builds the list of exception handling choices for one error code through a fluent setup:
 * withErrorCode, then the optional withIgnoreError and withLegacyErrors, then
 * toIgnoreableExceptionConfigs. The list always starts with the default config, then an ignore
 * config if enabled, then one handled config per error start event found anywhere in the root
 * process of the legacy element. Each call to toIgnoreableExceptionConfigs builds a fresh list
 * from the current settings.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.error;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IgnoreableExceptionConfigListFactory {
  private ErrorCode errorCode;
  private boolean ignore;
  /**
   * Null unless withLegacyErrors is called; null means no handled configs are added.
   */
  private BaseElement processElementForLegacy;

  /**
   * Private: instances come only from withErrorCode.
   */
  private IgnoreableExceptionConfigListFactory(ErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public static IgnoreableExceptionConfigListFactory withErrorCode(ErrorCode errorCode) {
    return new IgnoreableExceptionConfigListFactory(errorCode);
  }

  public IgnoreableExceptionConfigListFactory withIgnoreError() {
    this.ignore = true;
    return this;
  }

  public IgnoreableExceptionConfigListFactory withLegacyErrors(BaseElement processElementForLegacy) {
    this.processElementForLegacy = processElementForLegacy;
    return this;
  }

  public List<IgnoreableExceptionConfig> toIgnoreableExceptionConfigs() {
    List<IgnoreableExceptionConfig> configs = new ArrayList<>();
    // Entries in order: default, then ignore if enabled, then handled configs in search order.
    configs.add(IgnoreableExceptionConfig.createDefault(errorCode));
    if (ignore) {
      configs.add(IgnoreableExceptionConfig.createIgnored(errorCode));
    }
    if (this.processElementForLegacy != null){
      configs.addAll(getExceptionConfigsOfErrorStartEvents());
    }
    return configs;
  }

  private List<IgnoreableExceptionConfig> getExceptionConfigsOfErrorStartEvents() {
    return findErrorStartEvents().stream()
        .map(this::convertErrorStartEventToExceptionConfig)
        .collect(Collectors.toList());
  }

  private List<ErrorStartEvent> findErrorStartEvents() {
    // Searches from the root process, not from the element itself, and findDeep looks through
    // nested levels too.
    ch.veltavan.ivy.process.model.Process process = processElementForLegacy.getRootProcess();
    return process.search().type(ErrorStartEvent.class).findDeep();
  }

  private IgnoreableExceptionConfig convertErrorStartEventToExceptionConfig(ErrorStartEvent event) {
    // Each handled config targets its event's PID but carries the same error code given at
    // creation.
    return IgnoreableExceptionConfig.createHandled(event.getPid(), errorCode);
  }
}
