package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;

/**
 * The values of a web service process of a process model version.
 *
 * @param pid the process id
 * @param name the name of the process
 * @param description the description of the process
 * @param clazz the name of the class that implements the web service
 * @param auth how callers of the web service authenticate
 */
public record NewWebServiceProcess(
        String pid,
        String name,
        String description,
        String clazz,
        WebServiceProcessAuthenticationType auth) {
}
