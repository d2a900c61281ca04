/*
 * Shows the my-home header whenever any code calls the static post. The event carries no data, so
 * every posted event reaches showHeader as long as the resolver was built with a non-null view.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.floatcard.MyHomeHeaderView;

/**
 * @description: 通知我的住所，显示header
 */
public class MyHomeHeaderShowEventResolver extends EventResolver<MyHomeHeaderShowEventResolver.MyHomeHeaderShowEvent>{
    private MyHomeHeaderView myHomeHeaderView;

    public MyHomeHeaderShowEventResolver(MyHomeHeaderView myHomeHeaderView) {
        this.myHomeHeaderView = myHomeHeaderView;
    }

    @Override
    public void handleEvent(MyHomeHeaderShowEvent data) {
        if(myHomeHeaderView != null){
            myHomeHeaderView.showHeader();
        }
    }

    public static void post(){
        EventResolver.post(new MyHomeHeaderShowEvent());
    }

    public static class MyHomeHeaderShowEvent{}
}
