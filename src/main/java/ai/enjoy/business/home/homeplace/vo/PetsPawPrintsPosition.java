package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 宠物爪印位置
 */
public class PetsPawPrintsPosition extends PositionBase {
}
