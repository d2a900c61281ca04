/*
 * Location kinds; getSystemLocationType returns only the first four, so Park through UserCustomize
 * are excluded.
 */
package ai.enjoy.net.api.common

enum class LocationTypeEnum {
    CoffeeShop,
    Bar,
    Store,
    MyHome,

    Park,
    Beach,
    Wellness,
    Restaurant,
    Picnic,
    CapChat,
    Bazaar,

    UserCustomize,
    ;

    companion object {
        fun getSystemLocationType(): List<LocationTypeEnum> {
            return listOf(CoffeeShop,Bar, Store, MyHome)
        }
    }
}
