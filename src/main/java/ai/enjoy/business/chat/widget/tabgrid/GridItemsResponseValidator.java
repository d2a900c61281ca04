package ai.enjoy.business.chat.widget.tabgrid;

/**
 * 列表响应校验器。
 *
 * 根据“当前业务上下文”与“请求发起上下文”的一致性，
 * 决定某次异步结果是否允许作用到列表 UI。
 */
public interface GridItemsResponseValidator {

    /**
     * 判断当前异步请求返回后，对应结果是否仍可安全写入列表 UI。
     *
     * @param fetchContext 请求发起时的业务上下文快照
     * @return true 表示结果可继续写入 UI；false 表示应静默丢弃
     */
    boolean shouldApplyResponse(GridFetchContext fetchContext);
}
