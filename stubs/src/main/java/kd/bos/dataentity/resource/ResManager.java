/*
 * Stand-in for the platform: the resource manager. There is one language here, so a text is given
 * back as written.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String module) {
        return text;
    }
}
