/*
 * Drives ButtonStateMachine through idle, morphing, progress and reset against a view whose every
 * method only appends its own name. This lets the test pin which view calls each state makes and
 * in what order. It also checks which backgrounds DrawableUtils.toGradientDrawable turns into a
 * GradientDrawable, and the message it throws for the rest.
 */
package app.loading.state

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import app.loading.drawable.DrawableUtils
import br.com.simplepass.loadingbutton.customViews.h
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ButtonStateMachineTest {
    private val calls = mutableListOf<String>()
    private val view = object : h {
        override fun u() { calls += "u" }
        override fun y() { calls += "y" }
        override fun c(canvas: Canvas) { calls += "c" }
        override fun f(canvas: Canvas) { calls += "f" }
        override fun A() { calls += "A" }
        override fun w() { calls += "w" }
        override fun x() { calls += "x" }
        override fun setClickable(clickable: Boolean) { calls += "clickable=$clickable" }
        override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) { calls += "drawables" }
    }

    @Test
    fun movesThroughItsStatesAndCallsTheView() {
        val machine = ButtonStateMachine(view)
        val canvas = Canvas()
        // After two idle draws the list holds a single "u", so idle drawing does not add an entry
        // on each draw.
        machine.draw(canvas)
        machine.draw(canvas)
        assertEquals(ButtonState.IDLE, machine.state)
        assertEquals(listOf("u"), calls)

        // Between them, prepareMorphing and one draw give x, the click lock, the drawables call
        // and f, in that order.
        machine.prepareMorphing()
        machine.draw(canvas)
        assertTrue(machine.isInProgress())
        assertEquals(listOf("u", "x", "clickable=false", "drawables", "f"), calls)

        // advance moves the machine to PROGRESS, where drawing calls c.
        machine.advance()
        machine.draw(canvas)
        assertEquals(ButtonState.PROGRESS, machine.state)
        assertEquals("c", calls.last())

        // reset ends the progress state, makes the button clickable again and calls A last.
        machine.reset()
        assertFalse(machine.isInProgress())
        assertEquals(listOf("clickable=true", "A"), calls.takeLast(2))
    }

    @Test
    fun drawableUtilsTurnsColourShapeInsetAndStateBackgroundsIntoShapesAndRefusesOthers() {
        // A shape comes back as the same object. A colour, even inside an inset, becomes a shape
        // filled with that colour. A state list gives back its default shape itself.
        val shape = GradientDrawable()
        assertSame(shape, DrawableUtils.toGradientDrawable(shape))
        assertEquals(Color.RED, DrawableUtils.toGradientDrawable(ColorDrawable(Color.RED)).color!!.defaultColor)
        assertEquals(Color.BLUE, DrawableUtils.toGradientDrawable(InsetDrawable(ColorDrawable(Color.BLUE), 2)).color!!.defaultColor)
        val states = StateListDrawable().apply { addState(intArrayOf(), shape) }
        assertSame(shape, DrawableUtils.toGradientDrawable(states))

        // A bitmap is refused, and so is a state list whose default is a colour, both with the
        // same RuntimeException message; a colour is accepted only outside a state list.
        val refused = listOf(BitmapDrawable(), StateListDrawable().apply { addState(intArrayOf(), ColorDrawable(Color.RED)) })
        for (drawable in refused) {
            try {
                DrawableUtils.toGradientDrawable(drawable)
                fail("accepted $drawable")
            } catch (e: RuntimeException) {
                assertEquals("Error reading background... Use a shape or a color in xml!", e.message)
            }
        }
    }
}
