/*
 * Plain data holder for a location's id, type and name.
 */
package ai.enjoy.net.response;

public class LocationUserDetailResponse {

    int locationId;
    String locationType;
    String name;

}
