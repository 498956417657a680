/*
 * Checks four things about SafeResultReceiver: it hands results to the binder it was read from, it
 * keeps that binder through a parcelled copy, its stub answers a hand-built transaction, and when
 * made with a Handler it posts each result to that handler's looper. Every delivery lands in
 * received, so the tests can assert both order and contents.
 */
package app.cache.receiver

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SafeResultReceiverTest {
    private val received = mutableListOf<Pair<Int, Bundle?>>()
    private val stub = object : ResultReceiver.Stub() {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            received += resultCode to resultData
        }
    }

    /**
     * Writes the value, rewinds to position 0 so the read starts at the first byte, then recycles
     * the parcel once the value has been read.
     */
    private fun <T> throughParcel(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        parcel.setDataPosition(0)
        return read(parcel).also { parcel.recycle() }
    }

    @Test
    fun deliversDirectlyThroughAParcelledCopyAndAsATransaction() {
        // Built around the stub's binder, send reaches the stub before the next line runs, with no
        // looper step in between.
        val receiver = throughParcel({ it.writeStrongBinder(stub) }) { SafeResultReceiver(it) }
        receiver.send(1, Bundle().apply { putString("k", "v") })
        assertEquals(1, received[0].first)
        assertEquals("v", received[0].second!!.getString("k"))

        val copy = throughParcel({ receiver.writeToParcel(it, 0) }) { SafeResultReceiver.CREATOR.createFromParcel(it) }
        copy.send(2, null)
        assertEquals(2 to null, received[1])

        // The hand-built data holds the interface token, result code 3, then 0. The stub reads the
        // 0 as no Bundle, so resultData arrives null.
        val data = Parcel.obtain()
        data.writeInterfaceToken("android.support.v4.os.IResultReceiver")
        data.writeInt(3)
        data.writeInt(0)
        data.setDataPosition(0)
        stub.transact(1, data, null, 0)
        assertEquals(3, received[2].first)
        assertNull(received[2].second)
    }

    @Test
    fun aReceiverMadeWithAHandlerDeliversOnItsThreadAlsoThroughAParcelledCopy() {
        val local = object : SafeResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                received += resultCode to resultData
            }
        }
        local.send(4, null)
        throughParcel({ local.writeToParcel(it, 0) }) { SafeResultReceiver.CREATOR.createFromParcel(it) }.send(5, null)
        // With a handler, both sends only post their results, so nothing arrives until the main
        // looper runs them, in the order they were sent.
        assertTrue(received.isEmpty())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(4 to null, 5 to null), received)
    }
}
