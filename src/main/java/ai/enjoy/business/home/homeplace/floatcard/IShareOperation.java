/*
 * Lets FCShareHelper hide a view during a share and notify it afterwards.
 */
package ai.enjoy.business.home.homeplace.floatcard;

public interface IShareOperation {
    void setVisibility(int visibility);
    void onShareCompleted();
}
