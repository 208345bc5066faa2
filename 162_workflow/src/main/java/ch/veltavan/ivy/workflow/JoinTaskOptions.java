package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;

/**
 *  Settings to configure the join task behavior.
 *
 * @param joinPathId the identifier of the path the join task is using.
 * @param numberOfTasksToJoin the number of tasks which have to be joined.
 */
public record JoinTaskOptions(int joinPathId, int numberOfTasksToJoin) {

  /**
   * Both components are bounded from below: the path id by 0 and the number of tasks to join by 1.
   */
  public JoinTaskOptions {
    API.checkParameterLowerBorder(joinPathId, "joinPathId", 0);
    API.checkParameterLowerBorder(numberOfTasksToJoin, "numberOfTasksToJoin", 1);
  }

}
