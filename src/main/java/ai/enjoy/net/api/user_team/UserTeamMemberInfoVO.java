/*
 * Holds one team member's data, shared by the brief and detail team payloads; it is a plain holder
 * whose getters return fields as stored.
 */
package ai.enjoy.net.api.user_team;

public class UserTeamMemberInfoVO {
    /**
     * A Long id; null until set, so compare members with equals rather than ==.
     */
    private Long memberUserId;
    private String fullName;
    private String memberAvatar;
    /**
     * Kept as a free String; nothing here restricts it to a fixed set of values.
     */
    private String memberType;
    /**
     * ability, loyalty and connections are boxed Integers with no range check here, so any of them
     * may be null or any int.
     */
    private Integer ability;
    private Integer loyalty;
    private Integer connections;

    public Long getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(Long memberUserId) {
        this.memberUserId = memberUserId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public Integer getAbility() {
        return ability;
    }

    public void setAbility(Integer ability) {
        this.ability = ability;
    }

    public Integer getLoyalty() {
        return loyalty;
    }

    public void setLoyalty(Integer loyalty) {
        this.loyalty = loyalty;
    }

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }
}
