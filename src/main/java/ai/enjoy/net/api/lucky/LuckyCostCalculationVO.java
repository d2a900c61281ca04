package ai.enjoy.net.api.lucky;

/**
 * What the next roll of the dice costs.
 */
public class LuckyCostCalculationVO {
    private Integer cost;
    private Integer times;

    public Integer getCost() {
        return cost;
    }

    public Integer getTimes() {
        return times;
    }
}
