/*
 * Sets the client type on every record of an OpenAPI save request before the platform processes
 * it. The value returned by DetailDataHelper.getClientsType is written under the clientstype key
 * and overwrites anything the caller sent.
 */
package kd.sihc.soess.formplugin.web.basedata.openapi;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.sihc.soess.business.detaildata.DetailDataHelper;

/**
 * 人力成本报表-企业各级单位人工成本情况表 openApi 保存插件
 * 保存前为每条数据设置 clientstype
 */
public class SoehrrManpowercostReportApiSavePlugin implements ApiSavePlugin {
    private static final String FIELD_CLIENT_TYPE = "clientstype";


    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> dataList) {
        // 校验参数
        if (dataList == null || dataList.isEmpty()) {
            return dataList;
        }
        // 设置clientstype
        for (Map<String, Object> dataMap : dataList) {
            // Null entries are skipped but stay in the list, so the returned list keeps the
            // input's size and order.
            if (null == dataMap) {
                continue;
            }
            dataMap.put(FIELD_CLIENT_TYPE, DetailDataHelper.getClientsType());
        }
        return dataList;
    }

}
