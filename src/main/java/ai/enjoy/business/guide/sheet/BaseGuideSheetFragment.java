/*
 * Base class for the guide sheet pages hosted by an activity that implements
 * GuideSheetDataCallback. onAttach keeps that activity as dataCallback, and onCreateView stores
 * the arguments and inflates the subclass layout. onViewCreated then runs initViews, wires the
 * back button and calls loadData with those arguments, in that order. Navigation, data hand-off
 * and back presses all go through dataCallback, and each helper does nothing once onDetach has
 * cleared it.
 */
package ai.enjoy.business.guide.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Sheet 页面基类
 * 为每个 Fragment 提供独立的数据处理
 * 支持数据传递和页面跳转
 */
public abstract class BaseGuideSheetFragment extends Fragment {
    
    protected GuideSheetDataCallback dataCallback;
    protected Bundle receivedData;
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to any context that does not implement the callback fails at once with a
        // RuntimeException.
        if (context instanceof GuideSheetDataCallback) {
            dataCallback = (GuideSheetDataCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GuideDataCallback");
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                           @Nullable ViewGroup container, 
                           @Nullable Bundle savedInstanceState) {
        // 保存接收到的数据
        receivedData = getArguments();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before loadData fills them; receivedData was already taken from the
        // arguments in onCreateView.
        initViews(view);
        setupBackButton(view);
        loadData(receivedData);
    }
    
    /**
     * 获取布局资源ID
     * @return 布局资源ID
     */
    protected abstract int getLayoutResId();
    
    /**
     * 初始化视图
     * @param view 根视图
     */
    protected abstract void initViews(View view);
    
    /**
     * 加载数据
     * @param data 传入的数据
     */
    protected abstract void loadData(Bundle data);

    /**
     * 返回按钮资源ID，默认 android.R.id.home，子类可重写
     */
    protected int getBackButtonId() {
        return android.R.id.home;
    }

    /**
     * 设置返回按钮：findViewById(getBackButtonId()).setOnClickListener(v -> onBackPressed())
     */
    protected void setupBackButton(View view) {
        // If the layout has no view with this id, no listener is set and back is left to the
        // activity's own back handling.
        View backBtn = view.findViewById(getBackButtonId());
        if (backBtn != null) {
            backBtn.setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * 返回处理，调用 dataCallback.goBack()
     */
    protected void onBackPressed() {
        if (dataCallback != null) {
            dataCallback.goBack();
        }
    }
    
    /**
     * 跳转到下一个页面
     * @param targetFragment 目标Fragment类
     * @param data 传递的数据
     */
    protected void openNextFragment(Class<? extends BaseGuideSheetFragment> targetFragment, Bundle data) {
        if (dataCallback != null) {
            dataCallback.openFragment(targetFragment, data);
        }
    }
    
    /**
     * 发送数据给Activity
     * @param data 要发送的数据
     */
    protected void sendDataToActivity(Bundle data) {
        if (dataCallback != null) {
            dataCallback.onFragmentDataChanged(data);
        }
    }
    
    /**
     * 创建Fragment实例
     * @param fragmentClass Fragment类
     * @param data 传递的数据
     * @return Fragment实例
     */
    public static <T extends BaseGuideSheetFragment> T newInstance(Class<T> fragmentClass, Bundle data) {
        try {
            // The class needs a no-argument constructor that reflection can call; any failure here
            // is rethrown as a RuntimeException naming the class. The data bundle is set as given,
            // even when null.
            T fragment = fragmentClass.getDeclaredConstructor().newInstance();
            fragment.setArguments(data);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create fragment instance: " + fragmentClass.getSimpleName(), e);
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the helpers from calling into the activity after detach,
        // since each one checks for null first.
        dataCallback = null;
    }
}
