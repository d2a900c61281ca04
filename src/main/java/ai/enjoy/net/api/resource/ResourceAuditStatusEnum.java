/*
 * Audit states of a resource, including building ahead of pending, plus a lookup from a string.
 */
package ai.enjoy.net.api.resource;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

public enum ResourceAuditStatusEnum {

    building,
    pending,
    approved,
    rejected;

    /**
     * Guava Enums.getIfPresent matches the exact, case-sensitive constant name. Names it does not
     * know give null.
     */
    public static ResourceAuditStatusEnum getEnumByType(String type) {
        Optional<ResourceAuditStatusEnum> methodTypeOptional = Enums.getIfPresent(ResourceAuditStatusEnum.class, type);
        return methodTypeOptional.orNull();
    }


}
