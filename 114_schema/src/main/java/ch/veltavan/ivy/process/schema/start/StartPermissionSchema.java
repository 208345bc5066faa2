package ch.veltavan.ivy.process.schema.start;

import java.util.List;

/**
 * Specifies the permissions required to start the process.
 *
 * @param anonymous whether anonymous start is enabled
 * @param roles     the required roles
 * @param error     the exception description
 */
public record StartPermissionSchema(boolean anonymous, List<String> roles, String error)
{}
