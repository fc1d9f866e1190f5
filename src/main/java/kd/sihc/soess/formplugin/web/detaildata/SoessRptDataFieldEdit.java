/*
 * Hides the SASAC report status field on the edit form when DetailDataHelper.getClientsType
 * returns "0". The check runs both after a new record is created and after data is bound, so new
 * and opened records behave the same.
 */
package kd.sihc.soess.formplugin.web.detaildata;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.sihc.soess.business.detaildata.DetailDataHelper;

/**
 * 编辑页插件：clientsType 为 "0" 时不展示国资报送状态
 */
public class SoessRptDataFieldEdit extends AbstractBasePlugIn {
    private static final String FIELD_SASAC_REPORT_STATUS = "sasacreportstatus";


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        hideSasacReportStatusIfNeeded();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        hideSasacReportStatusIfNeeded();
    }

    /**
     * clientsType 为 "0" 时隐藏国资报送状态
     */
    private void hideSasacReportStatusIfNeeded() {
        String clientsType = DetailDataHelper.getClientsType();
        // A null or any other value leaves the field's visibility as the form defines it.
        if ("0".equals(clientsType)) {
            getView().setVisible(Boolean.FALSE, FIELD_SASAC_REPORT_STATUS);
        }
    }
}
