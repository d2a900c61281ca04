package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 宠物大小便位置
 */
public class PetsPoopedPosition extends PositionBase {
}
