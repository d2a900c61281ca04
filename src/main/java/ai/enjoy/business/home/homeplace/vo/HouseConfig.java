/*
 * Holds one RoomConfig per room kind; the capitalised field names are spelled exactly as
 * RoomType's server keys "LivingRoom", "Bedroom" and "Studio". Each is null until set.
 */
package ai.enjoy.business.home.homeplace.vo;

public class HouseConfig {
    private RoomConfig LivingRoom;
    private RoomConfig Bedroom;
    private RoomConfig Studio;

    public RoomConfig getLivingRoom() {
        return LivingRoom;
    }

    public void setLivingRoom(RoomConfig livingRoom) {
        LivingRoom = livingRoom;
    }

    public RoomConfig getBedroom() {
        return Bedroom;
    }

    public void setBedroom(RoomConfig bedroom) {
        Bedroom = bedroom;
    }

    public RoomConfig getStudio() {
        return Studio;
    }

    public void setStudio(RoomConfig studio) {
        Studio = studio;
    }
}
