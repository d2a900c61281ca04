/*
 * Copies the nav_url string extra from a SplashActivity's launch intent into that activity's
 * redirectUrl field whenever ARouter injects the activity.
 */
package ai.enjoy;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SplashActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SplashActivity substitute = (SplashActivity)target;
    // With no extras the field keeps its current value, and that value is also the default when
    // the key is absent.
    substitute.redirectUrl = substitute.getIntent().getExtras() == null ? substitute.redirectUrl : substitute.getIntent().getExtras().getString("nav_url", substitute.redirectUrl);
  }
}
