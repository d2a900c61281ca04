/*
 * Answers layout questions for the home screen from one house configuration, parsed once at
 * construction from a bundled JSON asset into a HouseConfig. Each public lookup first uses a
 * switch on RoomType to pick the studio, bedroom or living-room RoomConfig. It then either reads
 * one field from that config or scans one of its position lists for the entry whose position
 * equals the requested id. Baby lookups also map each growth stage onto one of the room's four
 * stage lists, and companion lookups add a random choice between remapped and original slots. No
 * method here changes the parsed configuration after construction, and all callers share it
 * through the singleton.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.vo.BabyPosition;
import ai.enjoy.business.home.homeplace.vo.CompanionsPosition;
import ai.enjoy.business.home.homeplace.vo.FurniturePosition;
import ai.enjoy.business.home.homeplace.vo.HouseConfig;
import ai.enjoy.business.home.homeplace.vo.PetsPawPrintsPosition;
import ai.enjoy.business.home.homeplace.vo.PetsPoopedPosition;
import ai.enjoy.business.home.homeplace.vo.PetsPosition;
import ai.enjoy.business.home.homeplace.vo.RoomConfig;
import ai.enjoy.business.home.homeplace.vo.WindowData;
import ai.enjoy.utils.AssetsUtil;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Home config manage singleton
 */
public class HomeConfigManager {

    /**
     * House config
     */
    private HouseConfig houseConfig;

    /**
     * Get singleton instance
     */
    public static HomeConfigManager getInstance() {
        // The holder class is initialized on the first call here, so the asset is read and parsed
        // once and lazily; the JVM runs that class initialization only once, even with concurrent
        // callers.
        return HomeConfigManager.SingletonLoader.INSTANCE;
    }

    /**
     * Singleton holder
     */
    private static class SingletonLoader {
        /**
         * Created only when SingletonLoader is first touched, which happens through getInstance.
         */
        private static final HomeConfigManager INSTANCE = new HomeConfigManager();
    }

    /**
     * Singleton construct method
     */
    private HomeConfigManager() {
        // Read local file
        String json = AssetsUtil.getJson(EnjoyApplication.getAppInstance().getApplicationContext(), "room/RoomConfigurations.json");

        // Convert json string to java bean
        Gson gson = new Gson();
        // The whole house layout stays in memory from here on, and no method reloads it, so a
        // changed asset is seen only by a new process.
        houseConfig = gson.fromJson(json, HouseConfig.class);
    }

    /**
     * Get room width
     */
    public int getRoomWidth(RoomType roomType) {
        // Stays 0 when a non-null roomType matches none of the three cases, so callers get a zero
        // width instead of an exception.
        int roomWidth = 0;
        switch (roomType) {
            case Studio:
                roomWidth = houseConfig.getStudio().getMetadata().getWidth();
                break;
            case Bed_Room:
                roomWidth = houseConfig.getBedroom().getMetadata().getWidth();
                break;
            case Living_Room:
                roomWidth = houseConfig.getLivingRoom().getMetadata().getWidth();
                break;
        }
        return roomWidth;
    }

    /**
     * Get room height
     */
    public int getRoomHeight(RoomType roomType) {
        // Same fallback as the width: 0 for a room type outside the three cases.
        int roomHeight = 0;
        switch (roomType) {
            case Studio:
                roomHeight = houseConfig.getStudio().getMetadata().getHeight();
                break;
            case Bed_Room:
                roomHeight = houseConfig.getBedroom().getMetadata().getHeight();
                break;
            case Living_Room:
                roomHeight = houseConfig.getLivingRoom().getMetadata().getHeight();
                break;
        }
        return roomHeight;
    }

    /**
     * Get window data
     */
    public WindowData getWindowData(RoomType roomType) {
        // Null is returned for a room type outside the three cases.
        WindowData windowData = null;
        switch (roomType) {
            case Studio:
                // Only the first window of each room is used; if a room's windows list is empty,
                // get(0) throws IndexOutOfBoundsException.
                windowData = houseConfig.getStudio().getWindows().get(0);
                break;
            case Bed_Room:
                windowData = houseConfig.getBedroom().getWindows().get(0);
                break;
            case Living_Room:
                windowData = houseConfig.getLivingRoom().getWindows().get(0);
                break;
        }
        return windowData;
    }

    /**
     * Get furniture position by room type and index
     *
     * @param roomType  Room type
     * @param positionId Position index
     * @return Furniture position
     */
    public FurniturePosition getFurniturePosition(RoomType roomType, int positionId) {
        FurniturePosition furniturePosition = null;

        // Scanned in list order, and the first entry whose position equals positionId wins, so an
        // id duplicated in the JSON resolves to its earliest entry.
        List<FurniturePosition> furniturePositionList = getFurniturePositionList(roomType);
        for (FurniturePosition position : furniturePositionList) {
            if (position.getPosition() == positionId) {
                furniturePosition = position;
                break;
            }
        }
        // Null when no entry has that id, including when an unmatched room type leaves the list
        // empty.
        return furniturePosition;
    }

    /**
     * Get furniture position list by room type
     *
     * @param roomType Room type
     * @return Furniture position list
     */
    public List<FurniturePosition> getFurniturePositionList(RoomType roomType) {
        // The empty list is only the fallback for an unmatched room type; for the three handled
        // rooms, the method returns whatever list the room config holds.
        List<FurniturePosition> furniturePositionList = new ArrayList<>();
        switch (roomType) {
            case Studio:
                furniturePositionList = houseConfig.getStudio().getPositionConfig();
                break;
            case Bed_Room:
                furniturePositionList = houseConfig.getBedroom().getPositionConfig();
                break;
            case Living_Room:
                furniturePositionList = houseConfig.getLivingRoom().getPositionConfig();
                break;
        }
        return furniturePositionList;
    }

    /**
     * Get companion npc position
     *
     * @param roomType Room type
     * @param positionId Position Id
     * @return Companion position
     */
    @Nullable
    public CompanionsPosition getCompanionsPosition(RoomType roomType, int positionId) {
        // A fresh coin flip on each call: about half the calls look for a remapped slot first, so
        // the same positionId can resolve to different entries on successive calls.
        boolean useMapping = new Random().nextBoolean();

        List<CompanionsPosition> companionsPositionList = getCompanionsPositionList(roomType);
        CompanionsPosition companionsPositionResult = null;

        // Example: with entries {position 3, mapping null} and {position 7, mapping 3}, a call for
        // id 3 returns the second entry when the flip is true and the first when it is false.
        if (useMapping) {
            // 1. Find mapping
            for (CompanionsPosition cp : companionsPositionList) {
                // The null check must come first because the mapping is compared as an object that
                // may be absent; only entries whose mapping equals positionId qualify.
                if (cp.getMappingPosition() != null
                        && cp.getMappingPosition() == positionId) {
                    return cp;
                }
            }
        }

        // 2. Find original
        for (CompanionsPosition cp : companionsPositionList) {
            // Original slots are only the entries without a mapping, so an entry that has a
            // mapping is never returned by its own position, even when the flip is false or no
            // mapping matched.
            if (cp.getPosition() == positionId && cp.getMappingPosition() == null) {
                return cp;
            }
        }

        // Still null here, because this line is reached only when neither loop found an entry.
        return companionsPositionResult;
    }

    /**
     * Get companion npc position
     *
     * @param roomType RoomType
     * @return List of companion position
     */
    private List<CompanionsPosition> getCompanionsPositionList(RoomType roomType) {
        // Reads the room's V2 companion list; an unmatched room type yields an empty list, which
        // makes getCompanionsPosition return null.
        List<CompanionsPosition> companionsPositions = new ArrayList<>();
        switch (roomType) {
            case Studio:
                companionsPositions = houseConfig.getStudio().getCompanionsPositionsV2();
                break;
            case Bed_Room:
                companionsPositions = houseConfig.getBedroom().getCompanionsPositionsV2();
                break;
            case Living_Room:
                companionsPositions = houseConfig.getLivingRoom().getCompanionsPositionsV2();
                break;
        }
        return companionsPositions;
    }

    /**
     * Get baby position by growth stage and position index
     *
     * @param roomType Room type
     * @param growthStage Growth stage
     * @return the baby position
     */
    public BabyPosition getBabyPosition(RoomType roomType, GrowthStageEnum growthStage, int positionId) {
        // Scans the list chosen by room and stage; the first matching position wins, and the
        // result is null when none match.
        List<BabyPosition> babyPosition = getBabiesPositionList(roomType, growthStage);
        BabyPosition babyPositionResult = null;
        for (BabyPosition bp : babyPosition) {
            if (bp.getPosition() == positionId) {
                babyPositionResult = bp;
                break;
            }
        }
        return babyPositionResult;
    }

    /**
     * Get babies position list by GrowthStage
     *
     * @param roomType RoomType
     * @param growthStageEnum GrowthStageEnum : TWEEN, TEEN , ADULT , KID, NEWBORN, INFANT, TODDLER
     * @return babies position list
     */
    private List<BabyPosition> getBabiesPositionList(RoomType roomType, GrowthStageEnum growthStageEnum) {
        // Holds the list for whichever stage was asked for, and stays empty for an unmatched room
        // type.
        List<BabyPosition> tweenPosition = new ArrayList<>();
        switch (roomType) {
            case Studio:
                tweenPosition = getBabiesPositionListFromRoomConfig(houseConfig.getStudio(), growthStageEnum);
                break;
            case Bed_Room:
                tweenPosition = getBabiesPositionListFromRoomConfig(houseConfig.getBedroom(), growthStageEnum);
                break;
            case Living_Room:
                tweenPosition = getBabiesPositionListFromRoomConfig(houseConfig.getLivingRoom(), growthStageEnum);
                break;
        }
        return tweenPosition;
    }

    private List<BabyPosition> getBabiesPositionListFromRoomConfig(RoomConfig roomConfig, GrowthStageEnum currentGrowthStage) {
        // A null room config, such as a room absent from the JSON, gives an empty list instead of
        // a NullPointerException.
        if (roomConfig != null) {
            // The eight listed stages share four lists: TEEN and ADULT reuse the teen positions,
            // and TODDLER, INFANT, NEWBORN and NONE all reuse the toddler positions; a stage not
            // listed drops through to the empty list below.
            switch (currentGrowthStage) {
                case TWEEN:
                    return roomConfig.getTweenPosition();
                case TEEN:
                case ADULT:
                    return roomConfig.getTeenPosition();
                case KID:
                    return roomConfig.getKidPosition();
                case TODDLER:
                case INFANT:
                case NEWBORN:
                case NONE:
                    return roomConfig.getToddlerPosition();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Get pet position by positionId
     *
     * @return the pet position
     */
    public PetsPosition getPetPosition(RoomType roomType, int positionId) {
        // Same first-match lookup as the other position getters; null when the id is absent.
        List<PetsPosition> petsPosition = getPetsPositionList(roomType);
        PetsPosition petsPositionResult = null;
        for (PetsPosition pp : petsPosition) {
            if (pp.getPosition() == positionId) {
                petsPositionResult = pp;
                break;
            }
        }
        return petsPositionResult;
    }

    public List<Integer> getPetPositionIds(RoomType roomType) {
        List<PetsPosition> petsPositions = getPetsPositionList(roomType);
        // Ids are copied in list order with duplicates kept, into a list presized to the source
        // size.
        List<Integer> positionIds = new ArrayList<>(petsPositions.size());
        for (PetsPosition petsPosition : petsPositions) {
            positionIds.add(petsPosition.getPosition());
        }
        return positionIds;
    }

    public List<Integer> getBabyPositionIds(RoomType roomType, GrowthStageEnum growthStageEnum) {
        // Uses the same room and stage mapping as getBabyPosition, so each id listed here is found
        // by that method for the same room and stage.
        List<BabyPosition> babyPositions = getBabiesPositionList(roomType, growthStageEnum);
        List<Integer> positionIds = new ArrayList<>(babyPositions.size());
        for (BabyPosition babyPosition : babyPositions) {
            positionIds.add(babyPosition.getPosition());
        }
        return positionIds;
    }

    private List<PetsPosition> getPetsPositionList(RoomType roomType) {
        // Empty for an unmatched room type, which makes getPetPositionIds return an empty list and
        // getPetPosition return null.
        List<PetsPosition> petsPosition = new ArrayList<>();
        switch (roomType) {
            case Studio:
                petsPosition = houseConfig.getStudio().getPetsPositions();
                break;
            case Bed_Room:
                petsPosition = houseConfig.getBedroom().getPetsPositions();
                break;
            case Living_Room:
                petsPosition = houseConfig.getLivingRoom().getPetsPositions();
                break;
        }
        return petsPosition;
    }

    /**
     * Get pet footprint position by positionId
     *
     * @param roomType RoomType
     * @param positionId position index
     * @return the pet footprint position
     */
    public PetsPawPrintsPosition getPetFootprintPosition(RoomType roomType, int positionId) {
        // First entry with a matching position wins; null when the id is absent.
        List<PetsPawPrintsPosition> positionList = getPetsFootprintPositionList(roomType);
        PetsPawPrintsPosition petsPawPrintsPositionResult = null;
        for (PetsPawPrintsPosition pp : positionList) {
            if (pp.getPosition() == positionId) {
                petsPawPrintsPositionResult = pp;
                break;
            }
        }
        return petsPawPrintsPositionResult;
    }

    /**
     * Get pets footprint position list by roomType
     * @param roomType RoomType
     * @return pets footprint position list
     */
    private List<PetsPawPrintsPosition> getPetsFootprintPositionList(RoomType roomType) {
        List<PetsPawPrintsPosition> positionList = new ArrayList<>();
        switch (roomType) {
            case Studio:
                positionList = houseConfig.getStudio().getPetsPawPrintsPositions();
                break;
            case Bed_Room:
                positionList = houseConfig.getBedroom().getPetsPawPrintsPositions();
                break;
            case Living_Room:
                positionList = houseConfig.getLivingRoom().getPetsPawPrintsPositions();
                break;
        }
        return positionList;
    }

    /**
     * Get pet poop position by room type and index
     *
     * @param roomType RoomType
     * @param positionId  Position Index
     * @return Pet poop position
     */
    public PetsPoopedPosition getPetPoopPosition(RoomType roomType, int positionId) {
        PetsPoopedPosition petsPetsPoopedPositionResult = null;

        // First entry with a matching position wins; null when the id is absent or the room type
        // is unmatched.
        List<PetsPoopedPosition> positionList = getPetsPoopPositionList(roomType);
        for (PetsPoopedPosition pp : positionList) {
            if (pp.getPosition() == positionId) {
                petsPetsPoopedPositionResult = pp;
                break;
            }
        }
        return petsPetsPoopedPositionResult;
    }

    /**
     * Get pet poop position list by room type
     *
     * @param roomType RoomType
     * @return Pet poop position list
     */
    private List<PetsPoopedPosition> getPetsPoopPositionList(RoomType roomType) {
        // Empty fallback for an unmatched room type, so getPetPoopPosition returns null for such a
        // room.
        List<PetsPoopedPosition> positionList = new ArrayList<>();
        switch (roomType) {
            case Studio:
                positionList = houseConfig.getStudio().getPetsPoopedPositions();
                break;
            case Bed_Room:
                positionList = houseConfig.getBedroom().getPetsPoopedPositions();
                break;
            case Living_Room:
                positionList = houseConfig.getLivingRoom().getPetsPoopedPositions();
                break;
        }
        return positionList;
    }
}
