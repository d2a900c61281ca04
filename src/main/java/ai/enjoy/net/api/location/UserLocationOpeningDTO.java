package ai.enjoy.net.api.location;

/**
 * The opening line a place greets its visitors with.
 */
public class UserLocationOpeningDTO {
    private String opening;

    public String getOpening() {
        return opening;
    }
}
