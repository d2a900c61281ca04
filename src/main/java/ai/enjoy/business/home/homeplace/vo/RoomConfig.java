/*
 * Layout data for one room: metadata, furniture positions, window data and the slots where
 * companions, pets, pet droppings, paw prints and children of four age stages are placed. It holds
 * values only; each getter returns the stored list itself, which is null until its setter runs.
 */
package ai.enjoy.business.home.homeplace.vo;

import java.util.List;

public class RoomConfig {
    private MetaData metadata;
    private List<FurniturePosition> positionConfig;
    /**
     * Companion slots; each entry may carry a mapping position besides its PositionBase data.
     */
    private List<CompanionsPosition> companionsPositionsV2;
    private List<PetsPosition> petsPositions;
    /**
     * Spots for pet droppings and paw prints, kept apart from where pets themselves stand.
     */
    private List<PetsPoopedPosition> petsPoopedPositions;
    private List<PetsPawPrintsPosition> petsPawPrintsPositions;
    /**
     * The four child lists share BabyPosition, so only the field chosen tells toddler, kid, tween
     * and teen slots apart.
     */
    private List<BabyPosition> toddlerPosition;//幼儿
    private List<BabyPosition> kidPosition;//儿童
    private List<BabyPosition> tweenPosition;//少年
    private List<BabyPosition> teenPosition;//青年

    public MetaData getMetadata() {
        return metadata;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    public List<FurniturePosition> getPositionConfig() {
        return positionConfig;
    }

    public void setPositionConfig(List<FurniturePosition> positionConfig) {
        this.positionConfig = positionConfig;
    }

    public List<CompanionsPosition> getCompanionsPositionsV2() {
        return companionsPositionsV2;
    }

    public void setCompanionsPositionsV2(List<CompanionsPosition> companionsPositionsV2) {
        this.companionsPositionsV2 = companionsPositionsV2;
    }

    public List<PetsPosition> getPetsPositions() {
        return petsPositions;
    }

    /**
     * Setters keep the list passed in; no copy is made, so later changes by the caller show
     * through.
     */
    public void setPetsPositions(List<PetsPosition> petsPositions) {
        this.petsPositions = petsPositions;
    }

    /**
     * Declared among the accessors but handled like the other lists: null until setWindows.
     */
    private List<WindowData> windows;

    public List<WindowData> getWindows() {
        return windows;
    }

    public void setWindows(List<WindowData> windows) {
        this.windows = windows;
    }

    public List<PetsPoopedPosition> getPetsPoopedPositions() {
        return petsPoopedPositions;
    }

    public void setPetsPoopedPositions(List<PetsPoopedPosition> petsPoopedPositions) {
        this.petsPoopedPositions = petsPoopedPositions;
    }

    public List<PetsPawPrintsPosition> getPetsPawPrintsPositions() {
        return petsPawPrintsPositions;
    }

    public void setPetsPawPrintsPositions(List<PetsPawPrintsPosition> petsPawPrintsPositions) {
        this.petsPawPrintsPositions = petsPawPrintsPositions;
    }

    public List<BabyPosition> getToddlerPosition() {
        return toddlerPosition;
    }

    public void setToddlerPosition(List<BabyPosition> toddlerPosition) {
        this.toddlerPosition = toddlerPosition;
    }

    public List<BabyPosition> getKidPosition() {
        return kidPosition;
    }

    public void setKidPosition(List<BabyPosition> kidPosition) {
        this.kidPosition = kidPosition;
    }

    public List<BabyPosition> getTweenPosition() {
        return tweenPosition;
    }

    public void setTweenPosition(List<BabyPosition> tweenPosition) {
        this.tweenPosition = tweenPosition;
    }

    public List<BabyPosition> getTeenPosition() {
        return teenPosition;
    }

    public void setTeenPosition(List<BabyPosition> teenPosition) {
        this.teenPosition = teenPosition;
    }
}
