/*
 * Contributes the application YAML schema by pairing the YamlFile.APP file kind with
 * AppSchemaRoot, whose annotated fields describe the file's structure.
 */
package ch.veltavan.ivy.application.config.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class AppSchemaContributor implements SchemaContributor {

    @Override
    public YamlFile yaml() {
        return YamlFile.APP;
    }

    @Override
    public Class<?> schema() {
        return AppSchemaRoot.class;
    }

}
