/*
 * Request carrying one ListPetFilterEnum filter, which stays null until set.
 */
package ai.enjoy.net.api.cultivation;

public class ListPetReqV02 {


    private ListPetFilterEnum filter;

    public ListPetFilterEnum getFilter() {
        return filter;
    }

    public void setFilter(ListPetFilterEnum filter) {
        this.filter = filter;
    }
}
