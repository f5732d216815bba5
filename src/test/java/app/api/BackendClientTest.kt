/*
 * Tests the API layer on Robolectric. The first test builds FlatBuffers tables by hand and reads
 * every field slot back, including absent ones, to pin down the reply layouts. The other two check
 * which interfaces createService accepts and that requests carry the stored user's token. The
 * helpers read raw slots, so the checks do not depend on generated accessors, and each table gets
 * a fresh builder because finish closes one.
 */
package app.api

import app.data.User
import app.data.UserDaoImpl
import app.model.table.Account
import app.model.table.Category
import app.model.table.Note
import app.model.table.OrderItemList
import app.model.table.Payment
import app.model.table.Table
import com.google.flatbuffers.FlatBufferBuilder
import `fun`.tooling.TestServer
import `fun`.tooling.model.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    /**
     * An interface that extends another one, used to show that createService rejects it.
     */
    interface Sub : Runnable

    /**
     * Finishes the builder at root, wraps the bytes little-endian as FlatBuffers requires, and
     * passes the buffer and its position to at, returning the same table.
     */
    private fun <T : Table> T.read(b: FlatBufferBuilder, root: Int) = apply {
        b.finish(root)
        val buffer = ByteBuffer.wrap(b.sizedByteArray()).order(ByteOrder.LITTLE_ENDIAN)
        at(buffer, buffer.position())
    }
    /**
     * A slot is 4 plus twice the field index, so field 2 is slot 8. __offset gives 0 for an absent
     * field, which these helpers read as 0 or null.
     */
    private fun Table.int(slot: Int) = __offset(slot).let { if (it != 0) bb.getInt(it + bb_pos) else 0 }
    private fun Table.str(slot: Int) = __offset(slot).let { if (it != 0) __string(it + bb_pos) else null }
    /**
     * Starts a table with the given field count, writes code as field 0 unless it is null, then
     * lets more add the rest. Because addInt skips a value equal to its default, both code(null)
     * and code(0) leave slot 4 absent.
     */
    private fun FlatBufferBuilder.code(code: Int?, fields: Int = 1, more: FlatBufferBuilder.() -> Unit = {}): Int {
        startTable(fields)
        code?.let { addInt(0, it, 0) }
        more()
        return endTable()
    }

    @Test
    fun tablesReadBuiltRepliesWithAbsentFields() {
        var b = FlatBufferBuilder()
        val token = b.createString("tok")
        val name = b.createString("微信用户")
        // Strings are created before startTable because FlatBuffers forbids building them inside
        // an open table. With five fields, 100 sits in slot 4, the token in slot 8 and the name in
        // slot 10, while fields 1 and 4 read null.
        val login = Payment().read(b, b.code(100, 5) { addOffset(2, token, 0); addOffset(3, name, 0) })
        assertEquals(listOf(100, null, "tok", "微信用户", null), listOf(login.int(4), login.str(6), login.str(8), login.str(10), login.str(12)))
        b = FlatBufferBuilder()
        val empty = Payment().read(b, b.code(null))
        assertEquals(listOf(0, null, null), listOf(empty.int(4), empty.str(6), empty.str(12)))

        b = FlatBufferBuilder()
        val asset = Account().read(b, b.code(100, 3) { addLong(2, 1234567890123L, 0) })
        // Field 2 of Account is a long at slot 8.
        assertEquals(1234567890123L, asset.bb.getLong(asset.__offset(8) + asset.bb_pos))
        b = FlatBufferBuilder()
        assertEquals(0, Account().read(b, b.code(100)).__offset(8))

        b = FlatBufferBuilder()
        val partner = b.createString("1900000109")
        val id = b.createString("ord1")
        // Fields 2 and 7 land in slots 8 and 18; fields 3 to 6 stay null.
        val note = Note().read(b, b.code(100, 8) { addOffset(2, partner, 0); addOffset(7, id, 0) })
        assertEquals(listOf(100, "1900000109", null, null, null, null, "ord1"), listOf(4, 8, 10, 12, 14, 16, 18).map { if (it == 4) note.int(it) else note.str(it) })
        b = FlatBufferBuilder()
        val bare = Note().read(b, b.code(104))
        assertEquals(listOf(104, null, null), listOf(bare.int(4), bare.str(8), bare.str(18)))

        b = FlatBufferBuilder()
        assertEquals(100, Category().read(b, b.code(100)).int(4))
        b = FlatBufferBuilder()
        assertEquals(0, Category().read(b, b.code(null)).int(4))

        b = FlatBufferBuilder()
        val itemName = b.createString("12 months")
        // The first item sets all four fields. The second sets only field 0, to 3, so its string
        // reads null and both its ints read 0.
        b.startTable(4); b.addShort(0, 2, 0); b.addOffset(1, itemName, 0); b.addInt(2, 9900, 0); b.addInt(3, 12000, 0)
        val full = b.endTable()
        b.startTable(4); b.addShort(0, 3, 0)
        // The second table is ended inside the array argument, after full, and both tables become
        // one vector.
        val vector = b.createVectorOfTables(intArrayOf(full, b.endTable()))
        val text = b.createString("公告")
        val config = OrderItemList().read(b, b.code(100, 7) { addOffset(2, vector, 0); addShort(3, 7, 0); addOffset(5, text, 0) })
        // vectorRef is where the vector's relative offset is stored. Adding that offset gives the
        // vector's start, whose first int is the length, 2.
        val vectorRef = config.__offset(8) + config.bb_pos
        assertEquals(2, config.bb.getInt(config.bb.getInt(vectorRef) + vectorRef))
        // Field 3 is a short at slot 10 holding 7; field 4 is absent and reads 0; field 5 is the
        // text at slot 14; field 6 is absent and reads null.
        assertEquals(listOf<Any?>(7.toShort(), 0, "公告", null), listOf(config.bb.getShort(config.__offset(10) + config.bb_pos), config.int(12), config.str(14), config.str(16)))
        val (first, second) = listOf(config.getItem(0), config.getItem(1))
        assertEquals(listOf<Any?>(2.toShort(), "12 months", 9900, 12000), listOf(first.bb.getShort(first.__offset(4) + first.bb_pos), first.str(6), first.price, first.originalPrice))
        assertEquals(listOf<Any?>(3.toShort(), null, 0, 0), listOf(second.bb.getShort(second.__offset(4) + second.bb_pos), second.str(6), second.price, second.originalPrice))
        b = FlatBufferBuilder()
        assertEquals(0, OrderItemList().read(b, b.code(104)).__offset(8))
    }

    @Test
    fun createServiceTakesOnlyPlainInterfaces() {
        // Only plain interfaces are accepted: a class and an interface extending Runnable both
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ApiClient.INSTANCE.createService(String::class.java) }
        assertThrows(IllegalArgumentException::class.java) { ApiClient.INSTANCE.createService(Sub::class.java) }
    }

    @Test
    fun callsCarrySignedInUsersToken() {
        val api = ApiClient.INSTANCE.createService(BackendApi::class.java)
        // Each call runs on a worker thread that is joined before the recorded request is taken,
        // which waits up to five seconds.
        thread { api.fetchAsset().execute() }.join()
        assertNull(TestServer.server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("token"))
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao as UserDaoImpl
        // The user row is inserted in a transaction off the main thread; requests made after it
        // must send its token in the token header.
        thread { dao.__db.runInTransaction { dao.__insertionAdapterOfUser.insert(User("u1", "t0k3n", "n", "", 0)) } }.join()
        thread { api.fetchOrders().execute() }.join()
        val request = TestServer.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/orders" to "t0k3n", request.path to request.getHeader("token"))
    }
}
