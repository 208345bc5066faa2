/*
 * Immutable StartDescriptor holding a start's name, description, input and output parameters, tags
 * and an optional icon URI.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.StartParameter;

import java.net.URI;
import java.util.List;
import java.util.Optional;

public record DefaultStartDescriptor(
    String name,
    String description,
    List<StartParameter> in,
    List<StartParameter> out,
    List<String> tags,
    Optional<URI> icon) implements StartDescriptor {
}
