/*
 * Stand-in for the app's upload server (http://openapi.example/ and http://staging-openapi.example/),
 * which can't be had here. It serves on 127.0.0.1:80; the JVM finds it there through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file). Speech to text and word spell are pocketsphinx's (Debian's
 * pocketsphinx, pocketsphinx-en-us), pictures are read by tesseract (tesseract-ocr, tesseract-ocr-eng).
 * Pronunciation scores, which no package gives, are a plain stand-in: each word of the reference text
 * scores by whether pocketsphinx heard it, in order, and by the pause before it.
 */
package host

import com.alralor.cocos.model.Block
import com.alralor.cocos.model.Data
import com.alralor.cocos.model.Line
import com.alralor.cocos.model.Location
import com.alralor.cocos.model.RecognitionModel
import com.alralor.cocos.model.Result
import com.alralor.cocos.model.RightBottom
import com.alralor.cocos.model.TopLeft
import com.alralor.grade_voice.model.Detail
import com.alralor.grade_voice.model.Grade
import com.alralor.grade_voice.model.Pause
import com.alralor.grade_voice.model.Scores
import com.alralor.grade_voice.model.Sentences
import com.alralor.grade_voice.model.SpanX
import com.alralor.grade_voice.model.Warning
import com.alralor.grade_voice.model.Word
import com.example.grade_voice.upload.GradeServerResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executors
import com.alralor.cocos.model.Word as PictureWord

object UploadServer {
    private val dir: File = Files.createTempDirectory("upload").toFile()
    private val gson = Gson()

    /** One server for the JVM: each Robolectric sandbox loads this object anew, so the mark is a system property. */
    @Synchronized
    fun start() {
        if (System.getProperty("upload.server") != null) return
        System.setProperty("upload.server", "127.0.0.1:80")
        HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes()
        val (code, reply) = try {
            when {
                path.startsWith("records/") -> 200 to File(dir, path.substringAfter('/')).readBytes()
                path == "upload" -> 200 to gson.toJson(keep(exchange, body, "ok")).toByteArray()
                path == "speech_to_text" -> 200 to gson.toJson(keep(exchange, body, recognise(body, null).joinToString(" "))).toByteArray()
                path == "evaluation" || path == "phonics_assessment" -> 200 to gson.toJson(grade(body, query["params"] ?: "")).toByteArray()
                path == "word_spell" -> 200 to spell(body, query["params"] ?: "").toByteArray()
                path == "picture" -> 200 to gson.toJson(read(picture(exchange, body))).toByteArray()
                else -> 404 to "no route $path".toByteArray()
            }
        } catch (e: Exception) {
            500 to e.toString().toByteArray()
        }
        exchange.sendResponseHeaders(code, reply.size.toLong())
        exchange.responseBody.write(reply)
    }

    /** Keeps the recording and answers where it is kept, on the host that was asked. */
    private fun keep(exchange: HttpExchange, body: ByteArray, msg: String): GradeServerResponse {
        val file = File(dir, "${UUID.randomUUID()}.pcm")
        file.writeBytes(body)
        return GradeServerResponse(msg, "", "http://${exchange.requestHeaders.getFirst("Host")}/records/${file.name}")
    }

    private fun run(vararg command: String): List<String> {
        val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val lines = process.inputStream.bufferedReader().readLines()
        if (process.waitFor() != 0) throw IOException("${command[0]} failed")
        return lines.filter { it.isNotBlank() }
    }

    /** pocketsphinx's hypothesis lines for 16 kHz mono 16-bit PCM, limited to grammar's words when given. */
    private fun recognise(pcm: ByteArray, grammar: List<String>?, vararg options: String): List<String> {
        val audio = File.createTempFile("speech", ".raw", dir).apply { writeBytes(pcm) }
        val command = mutableListOf("pocketsphinx_continuous", "-infile", audio.path, *options)
        if (grammar != null) {
            if (grammar.isEmpty()) throw IllegalArgumentException("no reference text")
            val jsgf = File.createTempFile("grammar", ".gram", dir)
            jsgf.writeText("#JSGF V1.0;\ngrammar reference;\npublic <s> = ( ${grammar.joinToString(" | ")} )* ;\n")
            command += listOf("-jsgf", jsgf.path)
        }
        return run(*command.toTypedArray())
    }

    private fun grade(pcm: ByteArray, text: String): Grade {
        val reference = Regex("[a-z']+").findAll(text.lowercase()).map { it.value }.toList()
        // Lines of "word start end probability", times in seconds.
        val heard = recognise(pcm, reference.distinct(), "-time", "yes")
            .mapNotNull { Regex("""^([a-z']+)(\(\d+\))? ([\d.]+) ([\d.]+) \S+$""").find(it)?.groupValues }
            .map { Triple(it[1], (it[3].toDouble() * 1000).toInt(), (it[4].toDouble() * 1000).toInt()) }
        var next = 0
        var lastEnd = -1
        val words = reference.map { word ->
            val index = (next until heard.size).firstOrNull { heard[it].first == word }
            if (index == null) {
                Word(0, Pause(0), emptyList(), emptyList(), Scores(0, 0, 0), SpanX(0, 0), word, emptyList())
            } else {
                val (_, start, end) = heard[index]
                val pause = if (lastEnd < 0) 0 else maxOf(0, start - lastEnd)
                val fluency = maxOf(0, 100 - pause / 10)
                next = index + 1
                lastEnd = end
                Word(0, Pause(pause), emptyList(), emptyList(), Scores((100 + fluency) / 2, 100, fluency), SpanX(end, start), word, emptyList())
            }
        }
        val scores = Scores(words.map { it.scores.overall }.average().toInt(),
            words.map { it.scores.pronunciation }.average().toInt(), words.map { it.scores.fluency }.average().toInt())
        val spoken = words.filter { it.scores.pronunciation > 0 }
        val sentence = Sentences(scores.overall, spoken.lastOrNull()?.span?.end ?: 0, spoken.firstOrNull()?.span?.start ?: 0,
            0, text.length, words.map { Detail(it.word, it.scores.overall) }, text)
        val warning = if (spoken.isEmpty()) listOf(Warning(1, "none of the text was heard")) else emptyList()
        return Grade(scores, words, listOf(sentence), warning)
    }

    /** The letters heard, among those of the word to spell. */
    private fun spell(pcm: ByteArray, word: String): String =
        recognise(pcm, word.lowercase().filter { it in 'a'..'z' }.toList().distinct().map { it.toString() })
            .joinToString("").replace(" ", "")

    /** The file part of a multipart picture upload. */
    private fun picture(exchange: HttpExchange, body: ByteArray): File {
        val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val text = String(body, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4
        val end = text.indexOf("\r\n" + boundary, start)
        return File.createTempFile("picture", ".jpg", dir).apply { writeBytes(body.copyOfRange(start, end)) }
    }

    /** tesseract's words, in blocks of lines, with their boxes and confidences. */
    private fun read(picture: File): RecognitionModel {
        // level page block par line word left top width height conf text; level 5 is a word.
        val rows = run("tesseract", picture.path, "stdout", "tsv").drop(1).map { it.split('\t') }
            .filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
        val blocks = rows.groupBy { it[2] }.values.map { blockRows ->
            Block(blockRows.groupBy { it[3] to it[4] }.values.map { lineRows ->
                val words = lineRows.map {
                    val (left, top, width, height) = it.subList(6, 10).map(String::toInt)
                    PictureWord(it[10].toDouble().toInt(), Location(RightBottom(left + width, top + height), TopLeft(left, top)), it[11])
                }
                Line(words.map { it.confidence }.average().toInt(),
                    Location(RightBottom(words.maxOf { it.location.right_bottom.x }, words.maxOf { it.location.right_bottom.y }),
                        TopLeft(words.minOf { it.location.top_left.x }, words.minOf { it.location.top_left.y })),
                    words)
            }, "text")
        }
        val text = blocks.flatMap { it.line }.joinToString("\n") { line -> line.word.joinToString(" ") { it.word } }
        return RecognitionModel("", "", Result("0", Data(blocks), "success", picture.nameWithoutExtension), text)
    }
}
