package app.player.equalizer

/**
 * Implemented by EqualizerPresenter to reapply every audio effect.
 */
interface EqualizerRefresher {

    /**
     * @param recreate 是否销毁重建
     */
    fun refresh(recreate: Boolean)
}
