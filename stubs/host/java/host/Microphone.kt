/*
 * Device stand-in: the microphone (Robolectric's ShadowAudioRecord) plays the given 16 kHz mono
 * 16-bit PCM at its real pace, then silence; each recording hears it from its start.
 */
package host

import android.media.AudioRecord
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.util.WeakHashMap

object Microphone {
    fun play(pcm: ByteArray) {
        // Robolectric asks for the source on every read: one source an AudioRecord.
        val sources = WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record -> synchronized(sources) { sources.getOrPut(record) { source(pcm) } } }
    }

    private fun source(pcm: ByteArray): ShadowAudioRecord.AudioRecordSource {
        var position = 0
        return object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes / 32L)
                val size = minOf(sizeInBytes, pcm.size - position)
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                if (size > 0) System.arraycopy(pcm, position, audioData, offsetInBytes, size)
                position += maxOf(size, 0)
                return sizeInBytes
            }
        }
    }

    /** Any WAV file as 16 kHz mono 16-bit PCM, through sox. */
    fun pcmOf(wav: File): ByteArray {
        val process = ProcessBuilder("sox", "-D", wav.path, "-t", "raw", "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        return process.inputStream.readBytes().also { process.waitFor() }
    }

    /** Speech of text made by espeak-ng. */
    fun speech(text: String): ByteArray {
        val wav = File.createTempFile("speech", ".wav")
        ProcessBuilder("espeak-ng", "-v", "en-us+m1", "-s", "150", "-w", wav.path, text).inheritIO().start().waitFor()
        return pcmOf(wav)
    }
}
