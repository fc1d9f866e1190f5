/*
 * Stand-in for the platform: a short launcher that plays its part. It loads a world file (the
 * platform's metadata and database: userId, forms, entities, permissions), opens one form with the
 * plugins registered on it as the platform does, fires the event a user's action would fire, and
 * prints what the platform would then show, as JSON, ending with the view's state.
 *
 *   java [-Dsoess.clientstype=N] -jar target/soess-launcher.jar <world.json> <formId> <event> [arg]
 *
 * A form with "entity" (the entity it lists) or "lookUp" opens as a list. In "controls", a key
 * names the base entity its picker lists, or "custom" for a custom control.
 */
package launcher;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

public final class Launcher {

    private static final String CUSTOM_CONTROL = "custom";
    private static final String LIST_PICKER_FORM = "bos_listf7";

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        if (args.length < 3) {
            System.err.println("usage: java -jar soess-launcher.jar <world.json> <formId> <event> [arg]");
            System.exit(2);
        }
        JSONObject world = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        try {
            Object result = run(world, args[1], args[2], args.length > 3 ? args[3] : null);
            System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
        }
    }

    /** Opens the form of the world file, fires the event and gives what the platform would show. */
    public static Map<String, Object> run(JSONObject world, String formId, String event, String arg) throws Throwable {
        JSONObject forms = world.getJSONObject("forms");
        JSONObject form = forms == null ? null : forms.getJSONObject(formId);
        if (form == null) {
            throw new IllegalArgumentException("Unknown form: " + formId);
        }
        loadWorld(world);

        FormShowParameter showParameter = form.containsKey("entity") || form.containsKey("lookUp")
                ? new ListShowParameter() : new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCheckRightAppId(form.getString("checkRightAppId"));
        if (showParameter instanceof ListShowParameter) {
            ((ListShowParameter) showParameter).setLookUp(form.getBooleanValue("lookUp"));
        }
        FormView view = new FormView(showParameter, form.getString("entityId"));
        JSONObject controls = form.containsKey("controls") ? form.getJSONObject("controls") : new JSONObject();
        for (String key : controls.keySet()) {
            view.addControl(CUSTOM_CONTROL.equals(controls.getString(key)) ? new CustomControl(key) : new BasedataEdit(key));
        }
        List<Object> plugins = new ArrayList<>();
        for (Object className : form.getJSONArray("plugins")) {
            plugins.add(Class.forName((String) className).getDeclaredConstructor().newInstance());
        }
        List<AbstractFormPlugin> formPlugins = only(plugins, AbstractFormPlugin.class);
        EventObject openEvent = new EventObject(view);
        // Only registerListener, afterCreateNewData and afterBindData run in this stub; the
        // platform's form lifecycle also calls initialize, createNewData and beforeBindData in
        // between, so a plugin that works in those methods does nothing here.
        for (AbstractFormPlugin plugin : formPlugins) {
            plugin.setView(view);
            plugin.registerListener(openEvent);
        }
        // Binding fills the fields, which marks the model changed.
        view.getModel().setDataChanged(true);
        // A form with "pkId" opens an existing record: only binding runs, no new record is created.
        if (!form.containsKey("pkId")) {
            for (AbstractFormPlugin plugin : formPlugins) {
                plugin.afterCreateNewData(openEvent);
            }
        }
        for (AbstractFormPlugin plugin : formPlugins) {
            plugin.afterBindData(openEvent);
        }

        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("result", fire(event, arg, form, controls, view, plugins));
        shown.put("hiddenFields", view.getHiddenKeys());
        shown.put("dataChanged", view.getModel().isDataChanged());
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static void loadWorld(JSONObject world) {
        BusinessDataServiceHelper.clear();
        JSONObject entities = world.containsKey("entities") ? world.getJSONObject("entities") : new JSONObject();
        for (String entity : entities.keySet()) {
            List<Map<String, Object>> records = new ArrayList<>();
            for (Object record : entities.getJSONArray(entity)) {
                records.add((Map<String, Object>) record);
            }
            BusinessDataServiceHelper.setRecords(entity, records);
        }
        HRPermissionServiceHelper.clearGrants();
        JSONArray grants = world.containsKey("permissions") ? world.getJSONArray("permissions") : new JSONArray();
        for (Object grant : grants) {
            HRPermissionServiceHelper.grant((Map<String, Object>) grant);
        }
        RequestContext.getOrCreate().setCurrUserId(world.getLongValue("userId"));
    }

    @SuppressWarnings("unchecked")
    private static Object fire(String event, String arg, JSONObject form, JSONObject controls, FormView view,
                               List<Object> plugins) throws Throwable {
        List<AbstractListPlugin> listPlugins = only(plugins, AbstractListPlugin.class);
        switch (event) {
            case "open":
                return null;
            case "close": {
                BeforeClosedEvent closed = new BeforeClosedEvent();
                for (AbstractFormPlugin plugin : only(plugins, AbstractFormPlugin.class)) {
                    plugin.beforeClosed(closed);
                }
                return Collections.singletonMap("skipNoField", closed.isSkipNoField());
            }
            case "f7": {
                Control control = view.getControl(arg);
                if (!(control instanceof BasedataEdit)) {
                    throw new IllegalArgumentException("The form has no picker field: " + arg);
                }
                ListShowParameter picker = new ListShowParameter();
                picker.setFormId(LIST_PICKER_FORM);
                picker.setLookUp(true);
                BeforeF7SelectEvent select = new BeforeF7SelectEvent(new FieldProp(arg), picker);
                for (BeforeF7SelectListener listener : ((BasedataEdit) control).getBeforeF7SelectListeners()) {
                    listener.beforeF7Select(select);
                }
                Map<String, Object> shown = new LinkedHashMap<>();
                shown.put("treeFilters", String.valueOf(picker.getTreeFilterParameter().getQFilters()));
                shown.put("listFilters", String.valueOf(picker.getListFilterParameter().getQFilters()));
                shown.put("rows", records(controls.getString(arg), picker.getListFilterParameter().getQFilters()));
                return shown;
            }
            case "customEvent": {
                CustomEventArgs custom = new CustomEventArgs(arg);
                for (AbstractFormPlugin plugin : only(plugins, AbstractFormPlugin.class)) {
                    plugin.customEvent(custom);
                }
                List<Object> received = new ArrayList<>();
                for (Control control : view.getControls()) {
                    if (control instanceof CustomControl) {
                        received.addAll(((CustomControl) control).getReceivedData());
                    }
                }
                return received;
            }
            case "filterInit": {
                JSONObject fields = JSON.parseObject(arg);
                List<FilterColumn> common = filterColumns(fields.getJSONArray("common"), CommonFilterColumn::new);
                List<FilterColumn> scheme = filterColumns(fields.getJSONArray("scheme"), SchemeFilterColumn::new);
                FilterContainerInitArgs init = new FilterContainerInitArgs(common, scheme);
                for (AbstractListPlugin plugin : listPlugins) {
                    plugin.filterContainerInit(init);
                }
                Map<String, Object> shown = new LinkedHashMap<>();
                shown.put("common", describe(common));
                shown.put("scheme", describe(scheme));
                return shown;
            }
            case "setFilter": {
                List<QFilter> filters = new ArrayList<>();
                for (Object condition : JSON.parseObject(arg).getJSONArray("filters")) {
                    List<Object> parts = (List<Object>) condition;
                    filters.add(new QFilter((String) parts.get(0), (String) parts.get(1), parts.get(2)));
                }
                SetFilterEvent setFilter = new SetFilterEvent(filters);
                for (AbstractListPlugin plugin : listPlugins) {
                    plugin.setFilter(setFilter);
                }
                List<QFilter> all = new ArrayList<>(setFilter.getQFilters());
                all.addAll(setFilter.getCustomQFilters());
                return records(form.getString("entity"), all);
            }
            case "filterF7": {
                String fieldName = JSON.parseObject(arg).getString("fieldName");
                BeforeFilterF7SelectEvent select = new BeforeFilterF7SelectEvent(fieldName);
                for (AbstractListPlugin plugin : listPlugins) {
                    plugin.filterContainerBeforeF7Select(select);
                }
                Map<String, Object> shown = new LinkedHashMap<>();
                shown.put("formId", select.getFormId());
                shown.put("rows", records(controls.getString(fieldName), select.getQfilters()));
                return shown;
            }
            case "columns": {
                List<IListColumn> columns = new ArrayList<>();
                for (Object column : JSON.parseArray(arg)) {
                    JSONObject spec = (JSONObject) column;
                    columns.add(new ListColumn(spec.getString("key"), spec.getBooleanValue("hyperlink")));
                }
                BeforeCreateListColumnsArgs create = new BeforeCreateListColumnsArgs(columns);
                for (AbstractListPlugin plugin : listPlugins) {
                    plugin.beforeCreateListColumns(create);
                }
                List<Object> shown = new ArrayList<>();
                for (IListColumn column : create.getListColumns()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("key", column.getListFieldKey());
                    item.put("hyperlink", column.isHyperlink());
                    item.put("fixed", column.isFixed());
                    shown.add(item);
                }
                return shown;
            }
            case "query": {
                List<Object> reports = new ArrayList<>();
                for (AbstractReportListDataPlugin plugin : only(plugins, AbstractReportListDataPlugin.class)) {
                    reports.add(query(plugin, arg == null ? new JSONObject() : JSON.parseObject(arg)));
                }
                return reports.size() == 1 ? reports.get(0) : reports;
            }
            case "apiSave": {
                List<Map<String, Object>> records = new ArrayList<>();
                for (Object record : JSON.parseArray(arg)) {
                    records.add((Map<String, Object>) record);
                }
                for (ApiSavePlugin plugin : only(plugins, ApiSavePlugin.class)) {
                    records = plugin.preHandleRequestData(records);
                }
                return records;
            }
            default:
                throw new IllegalArgumentException("Unknown event: " + event + " (open, close, f7, customEvent, "
                        + "filterInit, setFilter, filterF7, columns, query, apiSave)");
        }
    }

    private static Map<String, Object> query(AbstractReportListDataPlugin plugin, JSONObject filterValues)
            throws Throwable {
        List<Map<String, Object>> columns = new ArrayList<>();
        // getColumns gets an empty list in this stub, while the platform hands it the columns
        // designed on the report, so only the columns a plugin adds itself are shown.
        for (AbstractReportColumn column : plugin.getColumns(new ArrayList<>())) {
            ReportColumn reportColumn = (ReportColumn) column;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("key", reportColumn.getFieldKey());
            item.put("caption", String.valueOf(reportColumn.getCaption()));
            item.put("type", reportColumn.getFieldType());
            columns.add(item);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        DataSet dataSet = plugin.query(new ReportQueryParam(filterValues), null);
        for (Row row : dataSet) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (Map<String, Object> column : columns) {
                item.put((String) column.get("key"), row.getString((String) column.get("key")));
            }
            rows.add(item);
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("columns", columns);
        shown.put("rows", rows);
        return shown;
    }

    private static List<Map<String, Object>> records(String entity, List<QFilter> filters) {
        if (entity == null) {
            throw new IllegalArgumentException("The world file names no entity for this list or field");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, "", filters.toArray(new QFilter[0]))) {
            rows.add(record.getValues());
        }
        return rows;
    }

    private static List<FilterColumn> filterColumns(JSONArray fieldNames, Function<String, FilterColumn> create) {
        List<FilterColumn> columns = new ArrayList<>();
        for (Object fieldName : fieldNames == null ? new JSONArray() : fieldNames) {
            columns.add(create.apply((String) fieldName));
        }
        return columns;
    }

    private static List<Object> describe(List<FilterColumn> columns) {
        List<Object> shown = new ArrayList<>();
        for (FilterColumn column : columns) {
            List<String> items = new ArrayList<>();
            for (ComboItem item : column.getComboItems()) {
                items.add(item.getValue());
            }
            Map<String, Object> described = new LinkedHashMap<>();
            described.put("fieldName", column.getFieldName());
            described.put("comboItems", items);
            described.put("defaultValues", Arrays.asList(column.getDefaultValues()));
            shown.add(described);
        }
        return shown;
    }

    private static <T> List<T> only(List<Object> plugins, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object plugin : plugins) {
            if (type.isInstance(plugin)) {
                found.add(type.cast(plugin));
            }
        }
        return found;
    }
}
