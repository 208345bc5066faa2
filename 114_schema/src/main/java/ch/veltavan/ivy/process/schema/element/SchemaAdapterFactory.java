/*
 * Finds the schema value adapter for a given model value type and returns a new adapter, built
 * from a registered supplier, on each call. Each factory starts from its own copy of a built-in
 * table that maps classes to suppliers. setAdapter can extend or override that table for one
 * instance only. ElementConfig creates a default factory unless one is passed in, and hands it to
 * its ConfigFeature.
 */
package ch.veltavan.ivy.process.schema.element;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.alternative.ConditionsAdapter;
import ch.veltavan.ivy.process.schema.adapter.cache.CacheAdapter;
import ch.veltavan.ivy.process.schema.adapter.call.ProcessRefAdapter;
import ch.veltavan.ivy.process.schema.adapter.db.DbQueryAdapter;
import ch.veltavan.ivy.process.schema.adapter.dialog.DialogAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.ErrorCodeAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.ErrorDefinitionAdapter;
import ch.veltavan.ivy.process.schema.adapter.java.JavaClassAdapter;
import ch.veltavan.ivy.process.schema.adapter.java.QualifiedTypeAdapter;
import ch.veltavan.ivy.process.schema.adapter.java.UserConfigAdapter;
import ch.veltavan.ivy.process.schema.adapter.mail.AttachmentsAdapter;
import ch.veltavan.ivy.process.schema.adapter.mail.HeadersAdapter;
import ch.veltavan.ivy.process.schema.adapter.mail.MessageAdapter;
import ch.veltavan.ivy.process.schema.adapter.primitive.NativeAdapter;
import ch.veltavan.ivy.process.schema.adapter.rest.BodyAdapter;
import ch.veltavan.ivy.process.schema.adapter.rest.ResponseAdapter;
import ch.veltavan.ivy.process.schema.adapter.rest.TargetAdapter;
import ch.veltavan.ivy.process.schema.adapter.root.PermissionsAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MapCodeAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MappingsMapAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.ParameterizedMapCodeAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.ParameterizedMapCodeValue;
import ch.veltavan.ivy.process.schema.adapter.script.ScriptExpressionAdapter;
import ch.veltavan.ivy.process.schema.adapter.signal.SignalCodeAdapter;
import ch.veltavan.ivy.process.schema.adapter.soap.OperationAdapter;
import ch.veltavan.ivy.process.schema.adapter.soap.WsProcessExceptionAdapter;
import ch.veltavan.ivy.process.schema.adapter.start.RequestAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.CaseAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.PageAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class SchemaAdapterFactory
{
  /**
   * The table is copied from defaults() per instance, so changes made through setAdapter affect
   * only this factory; the upper-case name does not make the field static or shared.
   */
  private final Map<Class<?>, Supplier<SchemaValueAdapter<?, ?>>> VALUE_TO_ADAPTER = new HashMap<>(defaults());

  /**
   * Builds a new table on every call, with one supplier per value class. The suppliers are
   * constructor references, so each adapt call gets a fresh adapter instance.
   */
  private static Map<Class<?>, Supplier<SchemaValueAdapter<?, ?>>> defaults()
  {
    Map<Class<?>, Supplier<SchemaValueAdapter<?, ?>>> def = new HashMap<>();

    def.put(ProcessPermissions.class, PermissionsAdapter::new);

    def.put(UserDialogStart.class, DialogAdapter::new);
    def.put(ProcessCallSignature.class, ProcessRefAdapter::new);

    // ParameterizedMapCodeValue comes from the schema adapter package rather than the model, but
    // it is registered the same way as the model types.
    def.put(ParameterizedMapCodeValue.class, ParameterizedMapCodeAdapter::new);
    def.put(SignalCode.class, SignalCodeAdapter::new);
    def.put(ErrorCode.class, ErrorCodeAdapter::new);
    def.put(ErrorDefinition.class, ErrorDefinitionAdapter::new);
    def.put(JavaClass.class, JavaClassAdapter::new);
    def.put(UserConfig.class, UserConfigAdapter::new);
    def.put(WebserviceProcessException.class, WsProcessExceptionAdapter::new);

    def.put(DbQuery.class, DbQueryAdapter::new);

    def.put(Operation.class, OperationAdapter::new);

    def.put(RestTarget.class, TargetAdapter::new);
    // The HTTP method enum is handled by NativeAdapter, the same adapter that is registered for
    // Boolean and String below.
    def.put(RestClientCall.HttpMethod.class, NativeAdapter::new);
    def.put(RestBody.class, BodyAdapter::new);
    def.put(RestResponse.class, ResponseAdapter::new);

    def.put(Request.class, RequestAdapter::new);

    def.put(Mappings.class, MappingsMapAdapter::new);
    def.put(MappingCode.class, MapCodeAdapter::new);
    def.put(IvyScriptExpression.class, ScriptExpressionAdapter::new);

    def.put(CaseConfig.class, CaseAdapter::new);
    def.put(CacheConfig.class, CacheAdapter::new);

    def.put(Headers.class, HeadersAdapter::new);
    def.put(Message.class, MessageAdapter::new);
    def.put(Attachments.class, AttachmentsAdapter::new);
    def.put(TemplateUrl.class, PageAdapter::new);

    def.put(Conditions.class, ConditionsAdapter::new);

    def.put(QualifiedType.class, QualifiedTypeAdapter::new);

    // Only the boxed classes are keys, so a lookup with boolean.class does not match Boolean.class
    // and adapt throws.
    def.put(Boolean.class, NativeAdapter::new);
    def.put(String.class, NativeAdapter::new);
    return def;
  }

  /**
   * The caller chooses S, and nothing checks that the registered adapter really uses V and S. A
   * mismatch shows up later as a ClassCastException at the point where the adapter is used.
   */
  public <V, S> SchemaValueAdapter<V, S> adapt(Class<V> valueType)
  {
    // The lookup needs an exact class match, so subclasses or implementations of a registered type
    // are not found. For example, a subclass of Mappings throws unless it is registered itself.
    Supplier<SchemaValueAdapter<?, ?>> supplier = VALUE_TO_ADAPTER.get(valueType);
    if (supplier == null)
    {
      // A type with no registration fails at once, and the exception message names the class.
      throw new RuntimeException("There is no schema adapter registered for value type " + valueType);
    }
    return (SchemaValueAdapter<V, S>) supplier.get();
  }

  /**
   * Adds or replaces the supplier for one value type, and later adapt calls for that type use it.
   * V is not tied to the type of adapter the supplier returns.
   */
  public <V> void setAdapter(Class<V> valueType, Supplier<SchemaValueAdapter<?, ?>> adapter)
  {
    VALUE_TO_ADAPTER.put(valueType, adapter);
  }
}
