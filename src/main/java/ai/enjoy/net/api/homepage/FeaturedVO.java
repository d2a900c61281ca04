/*
 * Read-only response tree. FeaturedVO holds two lists; each campaign carries display fields and a
 * CampaignConfig, which wraps a ThemeConfig with image and cover-video paths. Reaching a path
 * takes getConfig().getThemeConfig().getImagePath(), and any link in that chain may be null, so
 * check each one in turn.
 */
package ai.enjoy.net.api.homepage;

import java.util.List;

/**
 * The featured row of the homepage map: campaigns and featured places.
 */
public class FeaturedVO {
    private List<MapCampaignPlanVO> campaigns;
    private List<LocationItem2VO> locations;

    public List<MapCampaignPlanVO> getCampaigns() {
        return campaigns;
    }

    public List<LocationItem2VO> getLocations() {
        return locations;
    }

    /**
     * Static nested class, so a mapper can build it without an outer FeaturedVO instance.
     */
    public static class MapCampaignPlanVO {
        private Long id;
        private String title;
        private String icon;
        private String link;
        /**
         * campaignType is a plain String rather than an enum, so compare it by value.
         */
        private String campaignType;
        private CampaignConfig config;

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public String getCampaignType() {
            return campaignType;
        }

        public CampaignConfig getConfig() {
            return config;
        }
    }

    /**
     * Holds only the theme settings; a campaign without one returns null from getThemeConfig.
     */
    public static class CampaignConfig {
        private ThemeConfig themeConfig;

        public ThemeConfig getThemeConfig() {
            return themeConfig;
        }
    }

    /**
     * Both paths are plain strings, and either one may be null.
     */
    public static class ThemeConfig {
        private String imagePath;
        private String coverVideoPath;

        public String getImagePath() {
            return imagePath;
        }

        public String getCoverVideoPath() {
            return coverVideoPath;
        }
    }
}
