/*
 * Immutable value carrying the data needed to register an intermediate event element. It is
 * assembled through the nested Builder, whose setters return the builder for chaining, and
 * toElement() turns the builder's current values into a record.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import java.util.Map;

public record NewIntermediateEventElement(
        String requestPath,
        String name,
        String description,
        String pid,
        String clazz,
        Map<String, String> configs) {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String requestPath;
        private String name;
        private String description;
        private String pid;
        private String clazz;
        /**
         * Defaults to an empty immutable map, so an element built without configs() carries no
         * configuration instead of null. The other fields stay null until set.
         */
        private Map<String, String> configs = Map.of();

        public Builder requestPath(String requestPath) {
            this.requestPath = requestPath;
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

        /**
         * @param clazz the name of the class of the event bean
         * @return this
         */
        public Builder clazz(String clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * @param configs the configuration of the event bean
         * @return this
         */
        public Builder configs(Map<String, String> configs) {
            this.configs = configs;
            return this;
        }

        public NewIntermediateEventElement toElement() {
            // Each call builds a new record from the current values, so the builder can be reused.
            // The configs map is stored as given, not copied.
            return new NewIntermediateEventElement(requestPath, name, description, pid, clazz, configs);
        }
    }
}
