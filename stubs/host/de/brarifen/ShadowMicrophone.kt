/*
 * The real MediaRecorder writes encoded microphone input to the file while it records; this shadow
 * writes the whole file in stop, with zero bytes in place of encoded frames.
 */
package de.brarifen

import android.media.MediaRecorder
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The device's microphone, for `@Config(shadows = [ShadowMicrophone::class])`: the host has none, and
 * Robolectric's MediaRecorder writes nothing. From start to stop (real time passing) it takes in silence, which
 * stop writes into the file the app set, in the format the app chose: MPEG-4 with AAC at the recorder's defaults
 * (8 kHz mono, 12.2 kbit/s, frames of 1024 samples), the audio first, then the movie box that gives its length.
 */
@Implements(MediaRecorder::class)
class ShadowMicrophone : ShadowMediaRecorder() {
    private var output: FileDescriptor? = null
    private var started = 0L

    @Implementation
    override fun setOutputFile(fd: FileDescriptor) {
        super.setOutputFile(fd)
        output = fd
    }

    @Implementation
    override fun start() {
        super.start()
        started = System.nanoTime()
    }

    @Implementation
    override fun stop() {
        super.stop()
        // The real recorder also accepts other pairs, such as 3GPP with AMR; here any pair but
        // MPEG-4 with AAC makes stop throw IllegalStateException.
        check(outputFormat == MediaRecorder.OutputFormat.MPEG_4 && audioEncoder == MediaRecorder.AudioEncoder.AAC) { "the microphone records MPEG-4 with AAC" }
        FileOutputStream(output!!).write(mpeg4((System.nanoTime() - started) / 1_000_000))
    }

    private fun ints(vararg values: Int): ByteArray = ByteBuffer.allocate(4 * values.size).apply { values.forEach(::putInt) }.array()

    private fun box(type: String, vararg content: ByteArray): ByteArray {
        val body = content.fold(ByteArray(0), ByteArray::plus)
        return ints(8 + body.size) + type.toByteArray() + body
    }

    /** [millis] of silence: ftyp, the frames in mdat (a frame begun is written), and moov describing them. */
    private fun mpeg4(millis: Long): ByteArray {
        val frames = ((millis * RATE + 1_023_999) / 1_024_000).toInt()
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0), "isommp42".toByteArray())
        val mdat = box("mdat", ByteArray(frames * FRAME_BYTES))
        val stbl = box("stbl",
            box("stsd", ints(0, 1), box("mp4a", ints(0, 1, 0, 0, 0x00010010, 0, RATE shl 16))),
            box("stts", ints(0, 1, frames, 1024)),
            box("stsc", ints(0, 1, 1, frames, 1)),
            box("stsz", ints(0, 0, frames, *IntArray(frames) { FRAME_BYTES })),
            box("stco", ints(0, 1, ftyp.size + 8)))
        val mdia = box("mdia",
            box("mdhd", ints(0, 0, 0, RATE, frames * 1024, 0x55c40000)),
            box("hdlr", ints(0, 0), "soun".toByteArray(), ints(0, 0, 0), byteArrayOf(0)),
            box("minf", box("smhd", ints(0, 0)), stbl))
        val moov = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, millis.toInt(), 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2)),
            box("trak", box("tkhd", ints(3, 0, 0, 1, 0, millis.toInt(), 0, 0, 0, 0x01000000), matrix, ints(0, 0)), mdia))
        return ftyp + mdat + moov
    }

    private companion object {
        const val RATE = 8000
        const val FRAME_BYTES = 12_200 * 1024 / RATE / 8
    }
}
