/*
 * Maps each first-level category node to a display title and a numeric category id.
 */
package ai.enjoy.net.api.resource;

public enum CategoryLevel1NodeEnum {
    MEETING_YOU("Thanks for meeting you", 10L),
    CHRISTMAS_CARDS("Christmas Cards", 11L),
    VALENTINE_CARDS("Valentine's Day Cards", 12L),
    DOG("Dog", 204L),
    CAT("Cat", 194L),
    ALPACA("Alpaca", 715L),
    UGC_PET("UgcPet", 3206L),
    CAPYBARA("Capybara", 2430L),
    PENGUIN("Penguin", 2431L),
    CHINCHILLA("Chinchilla", 2432L),
    RABBIT("Rabbit", 2433L),
    INTERACTIVITY_GO_OUT("interactivity_go_out", 654L),
    WINDOW("Window", 705L),
    LOCATION_WALLPAPER("Location Wallpaper", 1528L),
    BED("Bed", 115L),
    COFFEE("Coffee", 26L),
    COCKTAIL("Cocktail", 54L),
    CHOCOLATE("Chocolate", 100L),
    IMAGESTYLE("imageStyle", 1127L),
    MEDITATION_BOOKS("Meditation Books", 1135L), // 静心书籍
    STORY_BOOKS("Story Books", 1134L), // 互动故事
    PAINTING("Painting", 164L), // 画作
    ORNAMENT("Ornament", 171L),

    COMPANION_ANIMATED_EXPRESSION("animated_expression", 1253L),// 可动态
    COMPANION_STATIC_EXPRESSION("static_expression", 1248L),

    COMPANION_ANIMATED_OUTFIT_EXPRESSION("animated_outfit_expression", 2253L),
    COMPANION_STATIC_OUTFIT_EXPRESSION("static_outfit_expression", 2248L),

    RED_WINE("Red Wine", 82L), // 红酒
    FLOWER("Flower", 93L), // 花
    SPARKLING_WINE("Sparkling Wine", 89L), // 起泡酒
    WHITE_WINE("White Wine", 75L), // 白葡萄酒

    RING("Ring", 107L), //  戒指

    LOCATION_REF_IMAGE("LocationRefImage", 1566L),

    LOCATION_STYLE_THUMB_IMAGE("LocationUgcDecorateStyleThumbImage", 1227L),
    LOCATION_STYLE_CREATE_IMAGE("LocationUgcDecorateStyleCreateImage", 1233L),


    MAGIC("Magic", 13L),
    WOMEN("Women", 3245L),
    MEN("Men", 3246L),
    UNISEX("Unisex", 3247L),
    PET_CLOTHING("PetClothing", 3248L),
    ROMANCE("Romance", 3300L),
    SCI_FI("Sci-Fi", 3301L),
    FANTASY("Fantasy", 3302L),
    ACTION_ADVENTURE("Action Adventure", 3303L),
    MYSTERY("Mystery", 3304L),
    CRIME_THRILLER("Crime Thriller", 3305L),
    HORROR("Horror", 3306L),
    QUIRKY("Quirky", 3307L),
    CHARACTER_DRAMA("Character Drama", 3308L),
    PERIOD("Period", 3309L),
    NIGHTLIFE("Nightlife", 3310L),
    SPORTS("Sports", 3311L),
    /**
     * This semicolon ends the constant list. New nodes go above it and each needs a title and an
     * id, because the constructor takes both.
     */
    ;

    /**
     * Display text, which is not always the constant name, for example "Thanks for meeting you"
     * for MEETING_YOU.
     */
    private final String  title;
    /**
     * The id used for lookup in getByCategoryId. No two constants listed here share an id.
     */
    private final Long categoryId;
    public String getTitle() {
        return title;
    }
    public Long getCategoryId() {
        return categoryId;
    }
    CategoryLevel1NodeEnum(String title, Long categoryId) {
        this.title = title;
        this.categoryId = categoryId;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id equals the
     * argument. It compares with Long.equals, so a boxed value from anywhere matches by value, not
     * by reference. For example, 204L returns DOG and 9999L returns null. A null argument also
     * returns null, because equals(null) is false for every constant.
     */
    public static CategoryLevel1NodeEnum getByCategoryId (Long categoryId) {
        for (CategoryLevel1NodeEnum clne : CategoryLevel1NodeEnum.values()) {
            if (clne.getCategoryId().equals(categoryId)) {
                return clne;
            }
        }
        return null;
    }
}
