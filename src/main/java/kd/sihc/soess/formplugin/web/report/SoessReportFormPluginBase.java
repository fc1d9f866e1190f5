/*
 * Restricts the supervisory unit picker on a report form to what the current user's data rules
 * allow, and keeps the form from counting as edited. registerListener hooks this class into the
 * picker, and beforeF7Select builds the filter from the user id, the form's permission app and the
 * subclass's entity number. Subclasses only supply that entity number.
 */
package kd.sihc.soess.formplugin.web.report;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 薪酬规划报表插件基类
 * 处理监管单位过滤逻辑和报表数据变化状态管理
 *
 */
public abstract class SoessReportFormPluginBase extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 维度编码：监管单位
     */
    private static final String DIM_SUPERVISORY_UNIT = "supervisoryunit";

    /**
     * 获取报表实体编码
     * @return 实体编码
     */
    protected abstract String getEntityNumber();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The control is absent on forms without this dimension, so the null check lets the same
        // base serve every report.
        BasedataEdit suEdit = (BasedataEdit) this.getView().getControl(DIM_SUPERVISORY_UNIT);
        if (suEdit != null) {
            suEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Binding fills fields and sets the dirty flag, so clearing it here means an untouched
        // report is not seen as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        evt.setSkipNoField(true);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        if (!DIM_SUPERVISORY_UNIT.equals(fieldKey)) {
            return;
        }

        long userId = RequestContext.getOrCreate().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        // Without a permission app there is no rule to look up, so the picker opens unfiltered.
        if (appId == null || appId.isEmpty()) {
            return;
        }
        // The entity number, field key and fixed permission item together pick the data rule that
        // applies.
        String entityNumber = getEntityNumber();

        // 按当前用户在该应用下的数据规则过滤监管单位
        QFilter permFilter = HRPermissionServiceHelper.getDataRuleForBdProp(
                userId, appId, entityNumber, DIM_SUPERVISORY_UNIT, "47150e89000000ac", new HashMap<>());

        // A null filter means no rule was returned, and the picker stays unrestricted.
        if (permFilter != null) {
            ListShowParameter showParam = (ListShowParameter) event.getFormShowParameter();
            // The cast assumes the picker opens as a list; the rule narrows the selectable units,
            // and goes into the tree filter so the unit tree is narrowed too.
            showParam.getListFilterParameter().getQFilters().add(permFilter);
            showParam.getTreeFilterParameter().getQFilters().add(permFilter);
        }
    }
}
