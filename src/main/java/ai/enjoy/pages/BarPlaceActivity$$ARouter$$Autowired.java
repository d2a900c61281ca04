/*
 * Copies routing extras into a BarPlaceActivity before it reads them. inject takes the target
 * activity, records whether the launch carried the boolean extra _from_arouter, and fills its five
 * string fields from the intent's extras. A field keeps its current value when the extras bundle
 * is null or lacks that key.
 */
package ai.enjoy.pages;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BarPlaceActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BarPlaceActivity substitute = (BarPlaceActivity)target;
    substitute.isFromARouter = substitute.getIntent().getBooleanExtra("_from_arouter", substitute.isFromARouter);
    // getExtras() returns null when the intent has no extras at all, so each line checks it before
    // reading.
    substitute.locationType = substitute.getIntent().getExtras() == null ? substitute.locationType : substitute.getIntent().getExtras().getString("locationType", substitute.locationType);
    substitute.userLocationId = substitute.getIntent().getExtras() == null ? substitute.userLocationId : substitute.getIntent().getExtras().getString("userLocationId", substitute.userLocationId);
    substitute.companionId = substitute.getIntent().getExtras() == null ? substitute.companionId : substitute.getIntent().getExtras().getString("companionId", substitute.companionId);
    substitute.companionStatus = substitute.getIntent().getExtras() == null ? substitute.companionStatus : substitute.getIntent().getExtras().getString("companionStatus", substitute.companionStatus);
    substitute.playGame = substitute.getIntent().getExtras() == null ? substitute.playGame : substitute.getIntent().getExtras().getString("playGame", substitute.playGame);
  }
}
