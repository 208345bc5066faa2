/*
 * Describes a start event element as an immutable record filled through a chained Builder from
 * create(); toElement passes the builder fields straight into the record with no validation.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import java.util.List;
import java.util.Map;

public record NewStartEventElement(
        String requestPath,
        String userFriendlyRequestPath,
        List<String> roles,
        String name,
        String description,
        String pid,
        String clazz,
        Map<String, String> config) {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Only roles and config have defaults, both empty and unmodifiable; every String field,
         * including userFriendlyRequestPath, stays null until its setter is called.
         */
        private String requestPath;
        private String userFriendlyRequestPath;
        private List<String> roles = List.of();
        private String name;
        private String description;
        private String pid;
        private String clazz;
        private Map<String, String> config = Map.of();

        public Builder requestPath(String requestPath) {
            this.requestPath = requestPath;
            return this;
        }

        public Builder userFriendlyRequestPath(String userFriendlyRequestPath) {
            this.userFriendlyRequestPath = userFriendlyRequestPath;
            return this;
        }

        /**
         * List.of rejects a null role with NullPointerException; an empty call, roles(), gives an
         * empty list.
         */
        public Builder roles(String... roles) {
            return roles(List.of(roles));
        }

        public Builder roles(List<String> roles) {
            this.roles = roles;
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

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder clazz(String clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder config(Map<String, String> config) {
            this.config = config;
            return this;
        }

        /**
         * Builds a new record from the current fields each time, so one builder can yield several
         * elements that differ only in what was set between calls.
         */
        public NewStartEventElement toElement() {
            return new NewStartEventElement(requestPath, userFriendlyRequestPath, roles, name, description, pid, clazz, config);
        }
    }
}
