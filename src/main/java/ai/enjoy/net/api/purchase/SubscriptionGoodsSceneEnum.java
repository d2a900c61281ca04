/*
 * Maps each feature scene to the subscription goods names that cover it, with every list built
 * once at class load by List.of. Most scenes list popular and royal. MANUAL alone lists all three,
 * including basic. TUTORIAL lists only popular, and LOCATION_DECORATE, FAMILY and EDIT_USERFACTS
 * list only royal.
 */
package ai.enjoy.net.api.purchase;

import java.util.List;

public enum SubscriptionGoodsSceneEnum {
    MANUAL(List.of(SubscriptionGoodsNameEnum.basic, SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    VOICE(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    GENERATOR_SPEED(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    ACTION(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    LOCATION_DECORATE(List.of(SubscriptionGoodsNameEnum.royal)),
    TUTORIAL(List.of(SubscriptionGoodsNameEnum.popular)),
    USE_OTHER_OUTFIT(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    USE_OTHER_LOCATION(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    AUTOPILOT(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    FAMILY(List.of(SubscriptionGoodsNameEnum.royal)),
    HIGH_DEFINITION_OUTFIT(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    CONVERSATIONAL_VIBE(List.of(SubscriptionGoodsNameEnum.popular, SubscriptionGoodsNameEnum.royal)),
    EDIT_USERFACTS(List.of(SubscriptionGoodsNameEnum.royal))
    ;
    /**
     * Holds the list from List.of, which is immutable, so add or remove throws
     * UnsupportedOperationException, and a null element would fail at class initialization.
     */
    private final List<SubscriptionGoodsNameEnum> goodsNameList;

    SubscriptionGoodsSceneEnum(List<SubscriptionGoodsNameEnum> goodsNameList) {
        this.goodsNameList = goodsNameList;
    }

}
