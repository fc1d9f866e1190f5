/*
 * The supervisory units a user may see on the dashboard: unrestricted, none, or the units granted
 * directly together with the subordinate units reached through a grant that includes them.
 */
package kd.sihc.soess.common.dashboard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 监管单位权限结果
 */
public final class PermIdsResult {

    private final boolean unrestricted;
    private final Set<Long> directIds;
    private final Set<Long> subordinateIds;

    /**
     * @param unrestricted true 表示不限（全部有权限），false 表示无权限
     */
    public PermIdsResult(boolean unrestricted) {
        this.unrestricted = unrestricted;
        this.directIds = Collections.emptySet();
        this.subordinateIds = Collections.emptySet();
    }

    /**
     * @param directIds      直接授权的监管单位
     * @param subordinateIds 因“包含下级”而得到的下级监管单位
     */
    public PermIdsResult(Set<Long> directIds, Set<Long> subordinateIds) {
        this.unrestricted = false;
        this.directIds = directIds;
        this.subordinateIds = subordinateIds;
    }

    /** 无任何权限：明确无权限，或授权中没有任何单位 */
    public boolean hasNoPermission() {
        return !unrestricted && directIds.isEmpty() && subordinateIds.isEmpty();
    }

    /** 所有有权限的监管单位 ID（本级及下级），null 表示不限 */
    public Set<Long> allPermittedIds() {
        if (unrestricted) {
            return null;
        }
        Set<Long> all = new HashSet<>(directIds);
        all.addAll(subordinateIds);
        return all;
    }

    /** 是否为下级监管单位 */
    public boolean isSubordinate(long id) {
        return subordinateIds.contains(id);
    }
}
