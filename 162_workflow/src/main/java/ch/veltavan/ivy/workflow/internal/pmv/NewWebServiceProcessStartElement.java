/*
 * Describes a web service process start as an immutable record. Unlike the sibling builders, its
 * Builder checks the collected values in toElement before building. Setters only store and chain,
 * so all validation happens at that final call.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.api.API;

import java.util.List;

public record NewWebServiceProcessStartElement(
        String requestPath,
        String userFriendlyRequestPath,
        String name,
        String description,
        String processElementId,
        String signature,
        boolean useAuthentication,
        List<String> roles,
        boolean anonymous) {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String requestPath;
        private String userFriendlyRequestPath;
        private String name;
        private String description;
        private String processElementId;
        private String signature;
        private boolean useAuthentication;
        /**
         * Defaults to an empty list, so a builder with authentication off passes the roles check
         * without any roles call.
         */
        private List<String> roles = List.of();
        private boolean anonymous;

        public Builder requestPath(String requestPath) {
            this.requestPath = requestPath;
            return this;
        }

        public Builder userFriendlyRequestPath(String userFriendlyRequestPath) {
            this.userFriendlyRequestPath = userFriendlyRequestPath;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder processElementId(String processElementId) {
            this.processElementId = processElementId;
            return this;
        }

        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder useAuthentication(boolean useAuthentication) {
            this.useAuthentication = useAuthentication;
            return this;
        }

        public Builder roles(List<String> roles) {
            this.roles = roles;
            return this;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public NewWebServiceProcessStartElement toElement() {
            // Request path, process element id and signature must be non-empty and roles non-null;
            // name and description may stay null.
            API.checkParameterNotEmpty(requestPath, "requestPath");
            API.checkParameterNotEmpty(processElementId, "processElementId");
            API.checkParameterNotEmpty(signature, "signature");
            API.checkParameterNotNull(roles, "roles");
            // Roles only go with authentication: useAuthentication false with roles ["a"] throws,
            // while false with an empty list, or true with any list, passes.
            if (!useAuthentication && !roles.isEmpty()) {
                throw new IllegalArgumentException("Parameter roles must be empty");
            }
            // A missing friendly path falls back to the request path, e.g. requestPath "svc/start"
            // yields "svc/start" for both. The assignment writes the builder field, so a later
            // toElement after changing requestPath keeps the earlier value.
            if (userFriendlyRequestPath == null) {
                userFriendlyRequestPath = requestPath;
            }
            return new NewWebServiceProcessStartElement(requestPath, userFriendlyRequestPath, name, description, processElementId, signature, useAuthentication, roles, anonymous);
        }
    }
}
