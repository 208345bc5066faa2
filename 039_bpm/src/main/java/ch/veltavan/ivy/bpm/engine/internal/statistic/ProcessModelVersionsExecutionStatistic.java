/*
 * Accumulates per-element execution statistics across requests, grouped first by process model
 * version and then by element PID. takeOverRequestResults folds one request's recordings into the
 * group for its version and creates a statistic the first time an element is seen; the getters
 * read from these groups. The outer map is guarded by its own monitor and each inner map by its
 * own, so work on one version does not wait on another version's map.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProcessModelVersionsExecutionStatistic {

  private final Map<IProcessModelVersion, Map<PID, ProcessElementExecutionStatistic>> pmvToProcessElementStatistic = new HashMap<>();

  /**
   * Copies the inner maps under the outer lock, then locks each inner map only while copying its
   * values, so the outer lock is never held together with an inner one. The returned array is a
   * snapshot.
   */
  IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic() {
    List<ProcessElementExecutionStatistic> processElementStatistics = new ArrayList<>();

    Collection<Map<PID, ProcessElementExecutionStatistic>> pmvStatistics;
    synchronized (pmvToProcessElementStatistic) {
      pmvStatistics = new ArrayList<>(pmvToProcessElementStatistic.values());
    }

    for (Map<PID, ProcessElementExecutionStatistic> statisticPerElement : pmvStatistics) {
      synchronized (statisticPerElement) {
        processElementStatistics.addAll(statisticPerElement.values());
      }
    }
    return processElementStatistics
            .<IProcessElementExecutionStatistic> toArray(new IProcessElementExecutionStatistic[processElementStatistics
                    .size()]);
  }

  IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(IProcessModelVersion processModelVersion,
          PID processElementId) {
    // For an unknown version this creates and registers an empty inner map as a side effect. The
    // result is null when the element has no statistic yet.
    Map<PID, ProcessElementExecutionStatistic> statisticPerElement = getStatisticPerElement(processModelVersion);
    synchronized (statisticPerElement) {
      return statisticPerElement.get(processElementId);
    }
  }

  void clear() {
    synchronized (pmvToProcessElementStatistic) {
      pmvToProcessElementStatistic.clear();
    }
  }

  /**
   * Keys by the element's PID, so executions of the same element from different requests add up in
   * one statistic. The first request that sees an element fixes its execution order and its
   * application, model and version names.
   */
  void takeOverRequestResults(IProcessModelVersion pmv, RequestExecutionStatistic requestStatistic) {
    if (requestStatistic == null) {
      return;
    }

    Map<PID, ProcessElementExecutionStatistic> statisticPerElement = getStatisticPerElement(pmv);
    synchronized (statisticPerElement) {
      for (ProcessElementExecutions processElementExecutions : requestStatistic.getProcessElementExecutions()) {
        IProcessElement processElement = processElementExecutions.getProcessElement();
        ProcessElementExecutionStatistic processElementStatistic = statisticPerElement.get(processElement.getId());
        if (processElementStatistic == null) {
          String applicationName = pmv.getApplication().getName();
          String modelName = pmv.getProcessModel().getName();
          String versionName = Integer.toString(pmv.getVersionNumber());
          processElementStatistic = new ProcessElementExecutionStatistic(processElement,
                  processElementExecutions.getFirstExecutionOrder(),
                  applicationName, modelName, versionName);
          statisticPerElement.put(processElement.getId(), processElementStatistic);
        }
        processElementStatistic.addExecutions(processElementExecutions);
      }
    }
  }

  private Map<PID, ProcessElementExecutionStatistic> getStatisticPerElement(IProcessModelVersion pmv) {
    synchronized (pmvToProcessElementStatistic) {
      Map<PID, ProcessElementExecutionStatistic> statisticPerElement = pmvToProcessElementStatistic.get(pmv);
      if (statisticPerElement == null) {
        statisticPerElement = new HashMap<>();
        pmvToProcessElementStatistic.put(pmv, statisticPerElement);
      }
      return statisticPerElement;
    }
  }

}
