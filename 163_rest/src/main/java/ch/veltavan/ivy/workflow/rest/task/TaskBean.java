/*
 * Record that Jackson serializes as the JSON view of one task, with its case embedded. Priority
 * and state are carried as plain int codes, and responsibles is left out when it is null or empty.
 */
package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.ivy.workflow.rest.caze.CaseBean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * activatorName repeats the name of the first responsible, or is null when there are none, and is
 * marked for removal in favour of responsibles.
 */
public record TaskBean(
    long id,
    String name,
    String description,

    @JsonProperty("startTimeStamp")
    Date startTimeStamp,

    @JsonProperty("expiryTimeStamp")
    Date expiryTimeStamp,

    @JsonProperty("priority")
    int priority,

    @JsonProperty("state")
    int state,

    @Deprecated(since = "13.1.0", forRemoval = true)
    @JsonProperty("activatorName")
    String activatorName,

    @JsonProperty("responsibles")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    List<ResponsibleBean> responsibles,

    URI fullRequestPath,
    boolean offline,

    @JsonProperty("case")
    CaseBean caze
)
{}
