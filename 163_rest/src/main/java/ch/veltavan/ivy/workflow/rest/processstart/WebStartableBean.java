/*
 * JSON shape of one web startable: string id, display name, description, activator name, role
 * names, absolute start link and custom field pairs; the Schema examples feed the OpenAPI docs.
 */
package ch.veltavan.ivy.workflow.rest.processstart;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URI;
import java.util.List;

@SuppressWarnings("unused")
record WebStartableBean(
                @Schema(example = "demo-portal/portal/Start Processes/PortalStart/DefaultApplicationHomePage.ivp") String id,
                @Schema(example = "Portal Home") String name,
                @Schema(example = "This process start the Portal application") String description,
                @Schema(example = "Everybody") @Deprecated(since = "13.1.0", forRemoval=true) String activatorName,
                @Schema(example = "[Everybody, Manager]") List<String> roles,
                @Schema(example = "\"https://localhost:8080/demo-portal/pro/portal/1549F58C18A6C562/DefaultApplicationHomePage.ivp") URI fullRequestPath,
                List<StartCustomFieldBean> customFields) {}
