/*
 * Same shape as PetsPosition; RoomConfig uses it for each child age stage.
 */
package ai.enjoy.business.home.homeplace.vo;

public class BabyPosition extends PetsPosition{

}
