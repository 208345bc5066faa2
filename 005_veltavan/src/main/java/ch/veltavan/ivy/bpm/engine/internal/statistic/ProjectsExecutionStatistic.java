/*
 * Aggregates per-element execution statistics across projects, using a map from project to a map
 * keyed by process element id. Finished request results are merged in through
 * takeOverRequestResults, which creates an element statistic the first time an id is seen and then
 * adds the executions to it. Readers either take a snapshot of all element statistics or look up
 * one element by project and id. Locking has two levels: the outer map's monitor guards the
 * project map, and each inner map is its own lock, so work on different projects does not block on
 * one inner lock.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProjectsExecutionStatistic {
  private final Map<Project, Map<PID, ProcessElementExecutionStatistic>> projectToProcessElementStatistic =
          new HashMap<Project, Map<PID, ProcessElementExecutionStatistic>>();

  IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic() {
    List<ProcessElementExecutionStatistic> processElementStatistics = new ArrayList<ProcessElementExecutionStatistic>();
    Collection<Map<PID, ProcessElementExecutionStatistic>> statistics;
    synchronized (projectToProcessElementStatistic) {
      // Only the list of inner maps is copied under the outer lock; each inner map is then locked
      // on its own, so the outer lock is never held while element statistics are collected.
      statistics = new ArrayList<>(projectToProcessElementStatistic.values()); // for concurrency make a copy
    }
    for (Map<PID, ProcessElementExecutionStatistic> statisticPerElement : statistics) {
      synchronized (statisticPerElement) {
        processElementStatistics.addAll(statisticPerElement.values());
      }
    }
    return processElementStatistics.toArray(new IProcessElementExecutionStatistic[processElementStatistics.size()]);
  }

  IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(Project project,
          PID processElementId) {
    // A project that is not yet known gets an empty inner map as a side effect, and the lookup
    // then returns null.
    Map<PID, ProcessElementExecutionStatistic> statisticPerElement = getStatisticPerElement(project);
    IProcessElementExecutionStatistic statistic;
    synchronized (statisticPerElement) {
      statistic = statisticPerElement.get(processElementId);
    }
    return statistic;
  }

  void clear() {
    synchronized (projectToProcessElementStatistic) {
      // Only the outer map is emptied; a caller that already fetched an inner map keeps using that
      // map.
      projectToProcessElementStatistic.clear();
    }
  }

  void takeOverRequestResults(Project project, RequestExecutionStatistic requestStatistic) {
    if (requestStatistic == null) {
      return;
    }
    Map<PID, ProcessElementExecutionStatistic> statisticPerElement = getStatisticPerElement(project);
    synchronized (statisticPerElement) {
      for (ProcessElementExecutions processElementExecutions : requestStatistic.getProcessElementExecutions()) {
        IProcessElement processElement = processElementExecutions.getProcessElement();
        // Statistics are keyed by element id, so executions from every request for the same
        // element add up in one object.
        ProcessElementExecutionStatistic processElementStatistic = statisticPerElement.get(processElement.getId());
        if (processElementStatistic == null) {
          String appName = project.app().name();
          String appVersion = Integer.toString(project.app().version());
          String projectName = project.name();
          // The execution order of the request that first reaches this element becomes the
          // statistic's fixed creation index.
          processElementStatistic = new ProcessElementExecutionStatistic(processElement, processElementExecutions.getFirstExecutionOrder(), appName, appVersion, projectName);
          statisticPerElement.put(processElement.getId(), processElementStatistic);
        }
        processElementStatistic.addExecutions(processElementExecutions);
      }
    }
  }

  private Map<PID, ProcessElementExecutionStatistic> getStatisticPerElement(Project project) {
    synchronized (projectToProcessElementStatistic) {
      // computeIfAbsent runs under the outer lock, so two concurrent callers for one project get
      // the same inner map.
      return projectToProcessElementStatistic.computeIfAbsent(project, (key) -> new HashMap<PID, ProcessElementExecutionStatistic>());
    }
  }
}
