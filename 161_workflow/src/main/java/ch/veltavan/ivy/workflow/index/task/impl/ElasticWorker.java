/*
 * JSON shape of the task worker, nested under the worker key.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ElasticWorker(@JsonProperty(ElasticTaskField.WORKER_NAME) String name) {

}
