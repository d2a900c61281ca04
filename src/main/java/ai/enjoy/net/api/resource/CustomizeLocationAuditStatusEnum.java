/*
 * Audit states of a customized location, plus a lookup from a string.
 */
package ai.enjoy.net.api.resource;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

public enum CustomizeLocationAuditStatusEnum {

    pending,
    approved,
    rejected;

    /**
     * Uses Guava Enums.getIfPresent, which matches the exact constant name, so "approved" finds
     * approved but "APPROVED" gives null. Unknown names also return null instead of throwing.
     */
    public static CustomizeLocationAuditStatusEnum getEnumByType(String type) {
        Optional<CustomizeLocationAuditStatusEnum> methodTypeOptional = Enums.getIfPresent(CustomizeLocationAuditStatusEnum.class, type);
        return methodTypeOptional.orNull();
    }


}
