/*
 * JSON shape of one responsible entry, holding only the resolved name.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ElasticResponsible(@JsonProperty(ElasticTaskField.RESPONSIBLE_NAME) String name) {

}
