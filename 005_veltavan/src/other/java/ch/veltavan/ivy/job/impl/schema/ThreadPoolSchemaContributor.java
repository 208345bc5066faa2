/*
 * Registers ThreadPoolSchema as the schema for a thread-pool.json sub-file added under the IVY
 * YAML file.
 */
package ch.veltavan.ivy.job.impl.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ThreadPoolSchemaContributor implements SchemaContributor {

	@Override
	public YamlFile yaml() {
		return YamlFile.IVY.addSub("thread-pool.json");
	}

	@Override
	public Class<?> schema() {
		return ThreadPoolSchema.class;
	}

}
