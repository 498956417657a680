/*
 * The stages ButtonStateMachine moves through, starting at BEFORE_DRAW.
 */
package app.loading.state

internal enum class ButtonState {
    BEFORE_DRAW, IDLE, MORPHING, MORPHING_REVERT, WAITING_PROGRESS, PROGRESS, WAITING_DONE, DONE, WAITING_TO_STOP, STOPPED
}
