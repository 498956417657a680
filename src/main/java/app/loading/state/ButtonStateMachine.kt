/*
 * Tracks the drawing stage of view h and picks which of its methods runs on each draw. The state
 * starts at BEFORE_DRAW and can only change through this class's own methods, because its setter
 * is private. The first draw moves the state to IDLE and calls u. After that, only
 * WAITING_PROGRESS, PROGRESS and MORPHING lead to a call on h.
 */
package app.loading.state

import android.graphics.Canvas
import android.os.Handler
import br.com.simplepass.loadingbutton.customViews.h

internal class ButtonStateMachine(private val view: h) {
    var state: ButtonState = ButtonState.BEFORE_DRAW
        private set

    fun draw(canvas: Canvas) {
        // Only the very first draw sees BEFORE_DRAW, so u runs once; that same draw then falls
        // through with IDLE and does nothing more.
        if (this.state == ButtonState.BEFORE_DRAW) {
            this.state = ButtonState.IDLE
            this.view.u()
        }
        when (this.state) {
            ButtonState.WAITING_PROGRESS ->
                this.view.y()
            ButtonState.PROGRESS ->
                this.view.c(canvas)
            ButtonState.MORPHING ->
                this.view.f(canvas)
            else -> return
        }
    }

    fun reset() {
        view.setClickable(true)
        view.A()
        state = ButtonState.IDLE
    }

    fun advance() {
        // WAITING_DONE becomes DONE and schedules w 50 ms later on this thread's Handler.
        // WAITING_TO_STOP becomes STOPPED, and every other state, IDLE and DONE included, becomes
        // PROGRESS.
        state = when (state) {
            ButtonState.WAITING_DONE -> {
                Handler().postDelayed({
                    view.w()
                }, 50)
                ButtonState.DONE
            }
            ButtonState.WAITING_TO_STOP ->
                ButtonState.STOPPED
            else ->
                ButtonState.PROGRESS
        }
    }

    fun prepareMorphing() {
        view.x()
        view.setClickable(false)
        view.setCompoundDrawables(null, null, null, null)
        this.state = ButtonState.MORPHING
    }

    fun startMorphing() {
        view.setClickable(false)
        this.state = ButtonState.MORPHING
    }


    /**
     * MORPHING_REVERT and every state from WAITING_DONE onward count as not in progress.
     */
    fun isInProgress(): Boolean =
        state == ButtonState.PROGRESS
                || state == ButtonState.MORPHING
                || state == ButtonState.WAITING_PROGRESS

}
