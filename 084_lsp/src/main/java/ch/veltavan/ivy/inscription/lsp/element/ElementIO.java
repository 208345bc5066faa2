/*
 * Moves an element's inscription data between the process model and JSON. supplyData packs the
 * selection's context, type, defaults, read-only flag and JSON data into InscriptionData. The JSON
 * data holds config, name, description, docs and tags. supplySaveData resolves the target element,
 * writes the JSON back onto it and marks the data model changed when the element's hash code
 * differs after the write.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionData;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionSaveDataArgs;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.impl.s.ProcessRdmS;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public class ElementIO
{
  public static InscriptionData supplyData(ElementSelection<? extends BaseElement> selection)
  {
    Optional<? extends BaseElement> optionalElement = selection.element();
    if (optionalElement.isEmpty())
    {
      return InscriptionData.UNDEFINED;
    }
    var element = optionalElement.get();
    // Lanes and connectors get no inscription, the same result as an empty selection.
    if (element instanceof Lane || element instanceof Connector)
    {
      return InscriptionData.UNDEFINED;
    }
    var data = elementData(element);
    // Read-only is true only when the data model is immutable and the glsp.test.mode system
    // property is not "true"; without a data model it is false.
    return new InscriptionData(
        selection.elementContext(),
        InscriptionType.of(element),
        DefaultInscriptions.of(element),
        selection.rdm()
          .map(p -> p.isImmutable() && !Boolean.getBoolean("glsp.test.mode"))
          .orElse(Boolean.FALSE),
        data);
  }

  static JsonNode elementData(BaseElement element)
  {
    var jNode = new NodeWriter();
    new SchemaElementConfig(element).readJson().ifPresent(jNode.field("config")::write);
    getCommonJson(element, jNode);
    // When the writer produced no JSON, an empty object is returned instead.
    return jNode.getJson().orElse(JsonNodeFactory.instance.objectNode());
  }

  private static void getCommonJson(BaseElement element, NodeWriter node)
  {
    node.field("name").write(element.getName());
    node.field("description").write(element.getDescription());
    if (element instanceof Documented docable)
    {
      DocumentIO.writeDocs(node.jNode, docable);
    }
    if (element instanceof Tagable tagged)
    {
      var jNode = node.jNode;
      TagsIO.writeTags(tagged, jNode);
    }
  }

  public static BaseElement supplySaveData(InscriptionSaveDataArgs params)
  {
    var selection = ElementSelection.resolve(params::getContext, BaseElement.class);
    return supplySaveData(selection, params.getData());
  }

  public static BaseElement supplySaveData(ElementSelection<? extends BaseElement> selection, JsonNode data)
  {
    var optionalElement = selection.element();
    if (optionalElement.isEmpty())
    {
      return null;
    }
    PID pid = optionalElement.get().getPid();
    // The element with the same PID in the edit model is preferred; a missing data model or a null
    // search result keeps the selected element.
    var element = selection.rdm()
      .map(ElementIO::getEditModel)
      .map(process -> process.search().pid(pid).findOneDeep())
      .filter(Objects::nonNull)
      .orElse(optionalElement.get()); // fall back to the selected element
    tracked(() ->
    {
      saveData(element, data);
    }, element, selection.rdm().orElse(null));
    return element;
  }

  private static void tracked(Runnable save, BaseElement element, IProcess process)
  {
    // A change is detected by comparing hash codes. If before is 17 and after is 42, setChanged
    // records a "hash" value change with the strings "42" then "17"; equal hashes record nothing.
    int before = element.hashCode();
    save.run();
    int after = element.hashCode();
    // Only data models that are both ProcessRdmS and savable are marked; a null process fails the
    // instanceof and skips this.
    if (process instanceof ProcessRdmS s && s instanceof AbstractSavableResourceDataModel savable
        && after != before)
    {
      savable.setChanged(new ElementAttributeStore.ValueChange(element.getPid(), "hash", String.valueOf(after), String.valueOf(before)));
    }
  }

  private static BaseElement saveData(BaseElement element, JsonNode data)
  {
    setCommonFromJson(element, data);
    // The data must hold "config" as a JSON object node; any other node type makes this cast
    // throw.
    writeConfig(element, (ObjectNode) data.get("config"));

    return element;
  }

  private static ch.veltavan.ivy.process.model.Process getEditModel(IProcess rdm)
  {
    IEditResourceDataModel<IProcess> editModel = IProcessManager.instance().getEditDataModelFor(rdm.getResource());
    return editModel.getResourceDataModel().getModel();
  }

  private static void writeConfig(BaseElement node, ObjectNode jConfig)
  {
    new SchemaElementConfig(node).writeJson(jConfig);
  }

  private static void setCommonFromJson(BaseElement element, JsonNode node)
  {
    if (element instanceof Documented docable)
    {
      DocumentIO.readDocs(node).ifPresent(docable::setDocuments);
    }
    if (element instanceof Tagable tagged)
    {
      TagsIO.readTags(node).ifPresent(tagged::setTags);
    }
    // Unlike docs and tags, which stay unchanged when absent, name and description must be
    // present, or get returns null and asText throws.
    element.setName(node.get("name").asText());
    element.setDescription(node.get("description").asText());
  }
}
