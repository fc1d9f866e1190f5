/*
 * Tells which kind of client this installation serves. The value is read from the system property
 * soess.clientstype each time it is asked for, and is null when the property is not set.
 */
package kd.sihc.soess.business.detaildata;

/**
 * 明细数据工具类
 */
public final class DetailDataHelper {

    /** 客户类型的系统属性名 */
    private static final String PROP_CLIENTS_TYPE = "soess.clientstype";

    private DetailDataHelper() {
    }

    /**
     * 获取当前安装的客户类型
     * @return 客户类型，未配置时为 null
     */
    public static String getClientsType() {
        return System.getProperty(PROP_CLIENTS_TYPE);
    }
}
