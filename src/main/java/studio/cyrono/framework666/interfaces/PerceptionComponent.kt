package studio.cyrono.framework666.interfaces

/**
 * 感知组件
 * 对接不同感知能力（震动、发音、提示音、通知栏提示等），统一接口方便不同场景不同配置
 *
 */
interface PerceptionComponent {
    /**
     * 启动震动
     * @param level 震动级别
     */
    fun vibrator(level: VibratorLevel)

    /**
     * 朗读文字
     * @param text 要朗读的文字
     */
    fun speakText(text: String)

    /**
     * 通知栏顶部通知
     * @param felling 表达倾向
     * @param title 标题
     * @param message 消息
     * @param vibratorLevel 震动级别
     * @param speak 是否朗读
     */
    fun showTopNotify(felling: NotifyFelling, title: String, message: String, vibratorLevel: VibratorLevel, speak: Boolean)

    /**
     * 播放提示音
     */
    fun makeNotificationSound()

    /**
     * NONE lets callers turn vibration off without a separate flag.
     */
    enum class VibratorLevel{
        NONE,
        LIGHT,
        MEDIUM,
        HEAVY
    }

    /**
     * Tone of a top notification, passed next to vibration and speech settings so each call can
     * configure them.
     */
    enum class NotifyFelling{
        SUCCESS,
        WARING,
        ERROR
    }
}
