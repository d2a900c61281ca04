/*
 * Shows a rekindle prompt for a frozen companion. If the user accepts, it calls the relation
 * recovery endpoint, reloads the companion from the location service and shows a confirmation
 * dialog. Control runs from showRekindleDialogIfNeed through the dialog listener into
 * recoverRelation, which makes both network calls in order on a main-thread scope owned by this
 * object. Results and user choices reach the caller only through Host callbacks, and the Activity
 * is fetched again from Host after each suspension. The owner calls dispose to cancel pending
 * work.
 */
package ai.enjoy.business.chat.privatechat.rekindle

import ai.enjoy.R
import ai.enjoy.base.OnButtonClickListener
import ai.enjoy.business.chat.FromSourceInfo
import ai.enjoy.mgr.BusinessDataCacheManager
import ai.enjoy.net.RetrofitAPIManager
import ai.enjoy.net.api.common.UserTypeEnum
import ai.enjoy.net.api.companion.UserCompanionVO
import ai.enjoy.net.api.location.LocationApiService
import ai.enjoy.net.api.relation.RelationApiService
import ai.enjoy.net.api.relation.RelationRecoveryReqDTO
import ai.enjoy.net.api.user.InviteUserSocialVO
import ai.enjoy.net.awaitBody
import ai.enjoy.widgets.EToast
import ai.enjoy.widgets.dialog.TextDialog
import ai.enjoy.widgets.loading.GlobalLoadingHelper
import android.app.Activity
import android.view.View
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Rekindle（重燃）专项：展示 Rekindle 弹窗 + 调恢复接口 + 刷新伴侣信息 + 恢复成功二次确认 Dialog。
 * 业务回调通过 [Host] 接口回给宿主。
 */
class RekindleFeature(private val host: Host) {
    private val TAG = "RekindleFeature"

    interface Host {
        /** 返回仍可用的 Activity；不可用时返回 null。 */
        fun getActivityIfAvailable(): Activity?

        /** 恢复成功弹窗中点了确认按钮：宿主决定后续流程。 */
        fun onRekindle(
            agentInfo: UserCompanionVO,
            socialInviteResult: InviteUserSocialVO?,
            fromSourceInfo: FromSourceInfo?,
        )

        /** 用户点了「算了」：宿主按未重燃流程继续。 */
        fun onNotNow(agentInfo: UserCompanionVO)

        /** 恢复成功后，把刷新后的伴侣信息交给宿主。 */
        fun onCompanionInfoRefreshed(agentInfo: UserCompanionVO)
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope, so a later rekindle
     * attempt can still run. Main.immediate lets the coroutine show toasts and dialogs directly.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Cancels any recovery in flight. Coroutines launched on this scope afterwards are cancelled
     * before their body runs.
     */
    fun dispose() {
        scope.cancel()
    }

    /**
     * 入口。仅 [agentInfo] 为 COMPANION 且 isFreeze=true 才展示弹窗。
     * 返回 true：弹窗已展示，消费事件。
     * 返回 false：未展示弹窗（包括 agentInfo 不完整或没有 Activity），调用方继续走原有流程。
     */
    fun showRekindleDialogIfNeed(
        agentInfo: UserCompanionVO?,
        socialInviteResult: InviteUserSocialVO?,
        fromSourceInfo: FromSourceInfo?,
    ): Boolean {
        // Because of the explicit `!= true` check, a null isFreeze counts as not frozen; only an
        // explicit true goes on to the dialog.
        if (agentInfo == null || agentInfo.userType != UserTypeEnum.COMPANION || agentInfo.isFreeze != true) {
            return false
        }

        // Copying relationId into a local gives a non-null Long that the listener closure can
        // capture and pass to recoverRelation.
        val relationId = agentInfo.relationId
        if (relationId == null) {
            logMissing { "agentInfo.relationId is null ... agentInfo=$agentInfo" }
            return false
        }

        // 没有 Activity 就放行让调用方走后续逻辑
        val activity = host.getActivityIfAvailable() ?: return false

        // The fourth argument is the negation of isDayTime, so it is true whenever cached user
        // info is absent.
        RekindleDialog.show(
            activity,
            agentInfo.givenName.orEmpty(),
            shouldShowUgcBadge(agentInfo),
            !isDayTime(),
            object : RekindleDialog.Listener {
                override fun onRekindle() {
                    recoverRelation(activity, relationId, agentInfo, socialInviteResult, fromSourceInfo)
                }
                override fun onNotNow() {
                    host.onNotNow(agentInfo)
                }
            },
        )
        // The user's choice arrives later through the listener, so true only means the dialog was
        // shown.
        return true
    }

    private fun recoverRelation(
        activity: Activity,
        relationId: Long,
        agentInfo: UserCompanionVO,
        socialInviteResult: InviteUserSocialVO?,
        fromSourceInfo: FromSourceInfo?,
    ) {
        // Loading is shown before the launch and hidden in finally, so it covers both requests and
        // any exception.
        GlobalLoadingHelper.showLoading(activity)
        scope.launch {
            try {
                recoverRelation(relationId)
                // A null result (missing userId) skips both the host callback and the success
                // dialog, even though recovery already succeeded.
                val refreshed = refreshCompanionInfoAfterRecovery(agentInfo)
                if (refreshed != null) {
                    host.onCompanionInfoRefreshed(refreshed)
                    showRecoverySuccessDialog(refreshed, socialInviteResult, fromSourceInfo)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation from dispose is rethrown so it ends the coroutine as cancelled
                // instead of producing an error toast.
                throw e
            } catch (e: Exception) {
                // The Activity is fetched again because the one captured before suspending may no
                // longer be usable; with none, the error is dropped.
                host.getActivityIfAvailable()?.let { EToast.showCustom(it, e.message, 0) }
            } finally {
                GlobalLoadingHelper.hideLoading()
            }
        }
    }

    /**
     * Any exception raised here propagates to the catch in the launching overload.
     */
    private suspend fun recoverRelation(relationId: Long) {
        RetrofitAPIManager.getInstance().provideClientApi(RelationApiService::class.java).recovery(
            RelationRecoveryReqDTO().apply { this.relationId = relationId },
        ).awaitBody()
    }

    private suspend fun refreshCompanionInfoAfterRecovery(
        agentInfo: UserCompanionVO,
    ): UserCompanionVO? {
        // With a null userId the method logs and returns null without making a request.
        val userId = agentInfo.userId
        if (userId == null) {
            logMissing { "agentInfo.userId is null when refreshing after rekindle ... agentInfo=$agentInfo" }
            return null
        }
        return RetrofitAPIManager.getInstance()
            .provideClientApi(LocationApiService::class.java)
            .getCompanion(userId)
            .awaitBody()
    }

    private fun showRecoverySuccessDialog(
        agentInfo: UserCompanionVO,
        socialInviteResult: InviteUserSocialVO?,
        fromSourceInfo: FromSourceInfo?,
    ) {
        // With no Activity the success dialog is skipped, so onRekindle is never called, although
        // onCompanionInfoRefreshed already was.
        val activity = host.getActivityIfAvailable() ?: return
        val givenName = agentInfo.givenName.orEmpty()
        TextDialog().apply {
            setMainTitle(activity.getString(R.string.rekindle_success_title, givenName))
            setSubText(activity.getString(R.string.rekindle_success_content, givenName))
            setPositiveButtonText(activity.getString(R.string.ok_normal))
            setNegativeButtonText("")
            setButtonClickListener(object : OnButtonClickListener {
                override fun onPositiveClick(view: View) {
                    // The qualified this reaches the feature's host from inside the anonymous
                    // listener; only the positive button forwards to the host.
                    this@RekindleFeature.host.onRekindle(agentInfo, socialInviteResult, fromSourceInfo)
                }
                override fun onNegativeClick(view: View) {}
            })
        }.show(activity, "RekindleSuccessDialog")
    }

    /**
     * For example, isUgc null with bizTag ["ugc"] gives true through the case-insensitive match,
     * while bizTag null gives false.
     */
    private fun shouldShowUgcBadge(agentInfo: UserCompanionVO): Boolean {
        if (agentInfo.isUgc == true) return true
        return agentInfo.bizTag?.any { it.equals("UGC", ignoreCase = true) } == true
    }

    private fun isDayTime(): Boolean =
        BusinessDataCacheManager.getInstance().cachedUserInfo?.dayTime == true

    private fun logMissing(errorMessage: () -> String) {
        XLog.tag(TAG).e(errorMessage())
    }
}
