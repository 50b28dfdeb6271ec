/*
 * Plays the source video and sizes a two-thumb RangeSlider to the video's length in seconds. On
 * Trim, it copies the chosen span into a timestamped MP4 in the cache directory without
 * re-encoding. readDurationSeconds runs once in onCreate. trim converts the slider's seconds to
 * microseconds and runs copySegment on the IO dispatcher behind the base progress dialog. It then
 * returns RESULT_OK with the file path or shows an error snackbar. copySegment demuxes every track
 * with MediaExtractor and writes the samples again with MediaMuxer.
 */
package com.drarobex.quiz.trimVideo

import android.app.Activity
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import com.drarobex.quiz.R
import com.drarobex.quiz.ui.BaseActivity
import com.drarobex.quiz.utils.QuizUtil
import com.google.android.material.slider.RangeSlider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer

/**
 * Cuts a video (extra "uri") to the part the user picks on the slider; the result intent's data
 * is the path of the cut file.
 */
class TrimmerActivity : BaseActivity() {

    private lateinit var sourceUri: Uri
    private lateinit var rangeSlider: RangeSlider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trimmer_activity_layout)
        // With no uri extra, onCreate finishes and returns at once, so rangeSlider stays unset and
        // the Trim listener is never attached.
        sourceUri = intent.getParcelableExtra("uri") ?: run { finish(); return }
        rangeSlider = findViewById(R.id.rangeSlider)!!
        val videoView = findViewById<VideoView>(R.id.videoView)!!
        videoView.setVideoURI(sourceUri)
        videoView.start()
        // An unreadable or very short video still gets a 1 s range, so valueTo stays above
        // valueFrom. For example, a duration read as 0f is lifted to 1f.
        val durationSec = readDurationSeconds().coerceAtLeast(1f)
        rangeSlider.valueFrom = 0f
        rangeSlider.valueTo = durationSec
        // Both thumbs start at the ends, so pressing Trim without moving them copies the whole
        // video.
        rangeSlider.values = listOf(0f, durationSec)
        val rangeText = findViewById<TextView>(R.id.tvTrimRange)!!
        rangeText.text = formatRange()
        rangeSlider.addOnChangeListener { _, _, _ -> rangeText.text = formatRange() }
        findViewById<Button>(R.id.btnTrim)!!.setOnClickListener { trim() }
    }

    private fun formatRange(): String {
        val values = rangeSlider.values
        // Seconds are truncated for display only, so 12.7 shows as 12; trim uses the unrounded
        // float values.
        return "%d s - %d s".format(values[0].toInt(), values[1].toInt())
    }

    private fun readDurationSeconds(): Float {
        val retriever = MediaMetadataRetriever()
        return try {
            // Duration metadata is in milliseconds, so 95400 becomes 95.4 s. Missing metadata
            // gives 0, and a failing source is caught and also gives 0; onCreate then lifts either
            // to 1 s.
            retriever.setDataSource(this, sourceUri)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) / 1000f
        } catch (e: Exception) {
            e.printStackTrace()
            0f
        } finally {
            // Releasing in finally frees the native retriever whether the read succeeded or threw.
            retriever.release()
        }
    }

    private fun trim() {
        // Converts seconds to the microseconds MediaExtractor works in: 2.5 s becomes 2500000 µs.
        val startUs = (rangeSlider.values[0] * 1_000_000).toLong()
        val endUs = (rangeSlider.values[1] * 1_000_000).toLong()
        val output = File(cacheDir, "trimmed_${System.currentTimeMillis()}.mp4")
        showProgress()
        lifecycleScope.launch {
            // The copy blocks, so it runs on IO. The code after withContext resumes on
            // lifecycleScope's main dispatcher, where views can be touched and the activity
            // finished.
            val done = withContext(Dispatchers.IO) { copySegment(startUs, endUs, output) }
            hideProgress()
            if (done) {
                // The result data is a Uri parsed from a bare file path, with no scheme, so the
                // caller reads it back as a path.
                setResult(Activity.RESULT_OK, Intent().setData(Uri.parse(output.absolutePath)))
                finish()
            } else {
                // getErrorMessage with null always yields the unable_to_connect string, so every
                // copy failure shows that text.
                QuizUtil.showSnackbar(findViewById(R.id.trimmerRoot)!!, QuizUtil.getErrorMessage(null, this@TrimmerActivity))
            }
        }
    }

    /** Copies the samples of every track between the two times into an MP4 file. */
    private fun copySegment(startUs: Long, endUs: Long, output: File): Boolean {
        // The muxer starts as null so the finally block can tell whether it was ever created.
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(this, sourceUri, null)
            muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val trackMap = HashMap<Int, Int>()
            var bufferSize = 1024 * 1024
            // Every track is selected and added in extractor order. trackMap translates an
            // extractor track index into the index addTrack returned, rather than assuming the two
            // match.
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
                // The read buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any
                // track declares, so a sample from a declaring track fits.
                if (format.containsKey(android.media.MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
            // start must follow every addTrack call, because a started muxer accepts no new
            // tracks.
            muxer.start()
            // Seeking to the previous sync sample makes the first video sample a keyframe, which
            // may lie before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            // baseUs is the earlier of the landed sample time and startUs. For a start of 10 s
            // with a keyframe at 8.5 s, baseUs is 8.5 s and the first written sample gets time 0.
            val baseUs = minOf(extractor.sampleTime, startUs)
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                // Samples arrive interleaved across tracks, so the first sample of any track past
                // endUs stops the whole copy, as does a negative size at the end of the stream.
                if (info.size < 0 || extractor.sampleTime > endUs) break
                info.offset = 0
                info.presentationTimeUs = extractor.sampleTime - baseUs
                // The extractor's flags are passed through unchanged, so keyframes stay marked in
                // the output.
                info.flags = extractor.sampleFlags
                // Samples earlier than baseUs, such as audio that precedes the keyframe, would get
                // negative times and are skipped.
                if (info.presentationTimeUs >= 0) {
                    muxer.writeSampleData(trackMap[extractor.sampleTrackIndex]!!, buffer, info)
                }
                extractor.advance()
            }
            // stop finalises the MP4; copySegment reports success only after it returns.
            muxer.stop()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            // release may throw after a failed copy; catching that here keeps extractor.release
            // reachable.
            try {
                muxer?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            extractor.release()
        }
    }
}
