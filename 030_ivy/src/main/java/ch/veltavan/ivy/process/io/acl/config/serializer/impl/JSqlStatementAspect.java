/*
 * Converts the query aspect of a Database element between the element's model and JSON. supports
 * accepts only that aspect on a Database node. toJson takes the SQL from the model through
 * JSqlStatement. fromJson parses the JSON, converts it with SqlStatementConverter, and stores the
 * result in the element's ConfigMap under the aspect name.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.activity.value.db.SqlStatementConverter;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.db.JSqlStatement;
import ch.veltavan.ivy.process.model.element.activity.Database;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class JSqlStatementAspect implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    if (Aspects.QUERY.equals(config.name) && config.node instanceof Database) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String rawAspect, NodeWriter parent) {
    Database db = (Database) config.node;
    // The raw aspect string is ignored, since the SQL is read from the Database model. No field is
    // written when JSqlStatement yields an empty Optional.
    new JSqlStatement().toJson(db.getQuery().getSql()).ifPresent(parent.field(Aspects.QUERY)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    // Nothing is stored when the JSON does not parse to a statement, so the element keeps its
    // previous query.
    new JSqlStatement().toValue(json)
            .map(SqlStatementConverter::toAspect)
            .ifPresent(stmt -> new ConfigMap(config.node)
            .write(Map.of(config.name, stmt)));
  }
}
