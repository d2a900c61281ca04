/*
 * Picks a target step name for a card. A provided IntimacyEnum wins and gives its server key.
 * Otherwise the card type's magicCardToStep gives its enum constant name. If neither is available,
 * the result is null. Both arguments may be null.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;

import androidx.annotation.Nullable;

/**
 * 根据亲密度枚举或卡类型解析目标台阶名称。
 */
final class MagicCardStepResolver {

    private MagicCardStepResolver() {
    }

    /**
     * 规则：
     * <ol>
     *   <li>传入了 {@link IntimacyEnum} → 返回其 serverKey；</li>
     *   <li>否则取卡类型的 magicCardToStep 名称；</li>
     *   <li>仍无则返回 null。</li>
     * </ol>
     */
    @Nullable
    static String resolveToStepName(@Nullable ChatInteractiveType type, @Nullable IntimacyEnum intimacyEnumAsProvided) {
        if (intimacyEnumAsProvided != null) {
            return intimacyEnumAsProvided.getServerKey();
        }
        IntimacyStepEnum magicCardToStep = type != null ? type.getMagicCardToStep() : null;
        if (magicCardToStep != null) {
            // name() returns the enum constant's identifier, not a server key.
            return magicCardToStep.name();
        }
        return null;
    }
}
