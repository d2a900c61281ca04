/*
 * Lists the share content kinds; name() and valueOf use these exact identifiers, including the
 * snake_case pet_outfit.
 */
package ai.enjoy.net.api.companion;

public enum ShareTypeEnum {

    companion,
    publicPhoto,
    //定制照片
    customPhoto,

    outfit,
    homeDetail,
    socialPhotoInvite,
    //白名单
    whiteList,
    othersHomeDetail,

    ugcVenues,

    pet_outfit,

    good,

    avatar,

    story,

    clips,

    baby
}
