package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 宠物位置
 */
public class PetsPosition extends PositionBase {
}
