package app.icmp

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer

/**
 * Test stand-in for the server-response test's UDP echo server on 127.0.0.1: sends each packet
 * back to its sender, save those whose number [answers] refuses.
 */
class UdpEchoServer(private val answers: (Int) -> Boolean = { true }) : AutoCloseable {

    private val socket = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))

    val port: Int get() = socket.localPort

    init {
        Thread {
            val buffer = ByteArray(65535)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: Exception) {
                    break
                }
                if (answers(ByteBuffer.wrap(buffer).int)) {
                    socket.send(DatagramPacket(buffer, packet.length, packet.socketAddress))
                }
            }
        }.apply { isDaemon = true }.start()
    }

    override fun close() = socket.close()
}
