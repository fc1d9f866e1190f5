/*
 * Stand-in for the platform: a plugin of an OpenAPI save, called with the request's records before
 * they are saved.
 */
package kd.bos.openapi.api.plugin;

import java.util.List;
import java.util.Map;

public interface ApiSavePlugin {

    List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> dataList);
}
