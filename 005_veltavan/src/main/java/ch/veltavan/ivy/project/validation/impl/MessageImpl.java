/*
 * Immutable validation message: location, owning file, severity and text; the file may be null
 * until a result builder fills it in.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Location;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity;

import java.net.URI;

@SuppressWarnings("removal")
public record MessageImpl(Location location, URI file, Severity severity, String text)
        implements Message {}
