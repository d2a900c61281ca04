package ai.enjoy.mgr.msgdispatcher.flutter;

import java.util.Map;

/**
 * Native 向 Flutter 发送消息的接口
 */
public interface INativeToFlutterMessage {
    /**
     * 获取消息类型
     */
    String getType();

    /**
     * 获取消息数据
     */
    Map<String, Object> getData();
}
