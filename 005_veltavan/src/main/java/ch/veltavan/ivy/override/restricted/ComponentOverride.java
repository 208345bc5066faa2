/*
 * Records that a project replaces one identifier with another for one override type.
 */
package ch.veltavan.ivy.override.restricted;

import ch.veltavan.ivy.project.model.Project;

public record ComponentOverride(Project project, String originalIdentifier, String replacementIdentifier,
    OverrideType type) {}
