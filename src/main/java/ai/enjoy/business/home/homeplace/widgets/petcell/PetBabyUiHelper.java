/*
 * Static predicates that classify a pet, a source info or a companion row as a baby, or check that
 * the signed-in user owns a pet. Every method returns false for a null argument instead of
 * throwing. PetCellView calls isBabyPet to decide whether to show its heart badge.
 */
package ai.enjoy.business.home.homeplace.widgets.petcell;

import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

/**
 * 宠物 / 宝宝展示规则。
 */
public final class PetBabyUiHelper {

    private PetBabyUiHelper() {
    }

    /**
     * 宝宝宠物：按 {@link PetVO#getUserType()}，为 {@link UserTypeEnum#BABY} 时；
     * 若无 userType，再退化用 {@code newBorn==true}。
     */
    public static boolean isBabyPet(PetVO pet) {
        if (pet == null) {
            return false;
        }
        // userType wins whenever it is present: a pet with a non-BABY userType is not a baby even
        // if newBorn is true. newBorn is read only when userType is null, and a null newBorn
        // counts as false.
        if (pet.getUserType() != null) {
            return UserTypeEnum.BABY.equals(pet.getUserType());
        }
        return Boolean.TRUE.equals(pet.getNewBorn());
    }

    /**
     * 来源信息是否为宝宝。
     */
    public static boolean isBabyType(FromSourceInfo info) {
        return info != null && info.isBaby();
    }

    /**
     * 「共同宠物」是否为宝宝类型
     */
    public static boolean isBabyCompanion(UserCompanionVO row) {
        if (row == null) {
            return false;
        }
        return CompanionTypeEnum.BABY.equals(row.getType());
    }

    /**
     * 是否为「本人创建、原类型为宝宝」的共同宠物
     */
    public static boolean isCompanionFromOwnBaby(UserCompanionVO row) {
        if (row == null) {
            return false;
        }
        return Boolean.TRUE.equals(row.getUserIsCreator())
                && CompanionTypeEnum.BABY.equals(row.getOriginalType());
    }

    /**
     * 当前登录用户是否为该数据的拥有者（{@link PetVO#getOwnerUserId()}）
     */
    public static boolean isOwnBaby(PetVO pet) {
        if (pet == null) {
            return false;
        }
        Long uid = LoginManager.getInstance().getUserId();
        // Long.equals compares values, so ids match regardless of boxing; a null user id yields
        // false.
        return uid != null && uid.equals(pet.getOwnerUserId());
    }
}
