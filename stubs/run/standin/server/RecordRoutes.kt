// Part of the stand-in API server (ApiServer.kt): slice uploads of recorded files (RecordApi's
// /hiclouddisk/ calls) and tagged targets (/hitag/). A file is assembled under a temporary folder
// from base64 frames at their positions; its end checks the size and md5 and adds it to [files].
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.server.ApiServer.ApiError
import standin.server.ApiServer.Reply
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64

class RecordRoutes(private val server: ApiServer) {

    /** A file being uploaded, or stored (then [end] is set). */
    class Upload(val md5: String, val size: Long, val name: String, val userID: String, val folderId: Int, val file: File) {
        var end: Map<String, Any>? = null
    }

    val dir: File = Files.createTempDirectory("standin-uploads").toFile().apply { deleteOnExit() }
    private val uploads = HashMap<String, Upload>()

    /** The stored files, in the order they were completed. */
    val files = ArrayList<Upload>()

    /** The tagged targets (calls' key points, uploaded records), newest last. */
    val targets = ArrayList<JsonObject>()
    private var tagIds = 0

    init {
        with(server) {
            api("/hiclouddisk/client.file.slice.upload.start.do") { c ->
                val md5 = c.need("md5").lowercase()
                files.find { it.md5 == md5 }?.let { return@api Reply(it.end, uploadMark = false) }
                val upload = uploads.getOrPut(md5) {
                    val size = c.need("size").toLongOrNull() ?: throw ApiError(ApiServer.ERR_PARAM, "size is not a number")
                    Upload(md5, size, c.need("name"), c.param("userID").orEmpty(), c.int("dirID", 1), File(dir, "$md5.part"))
                }
                Reply(mapOf("expire" to EXPIRE_SECONDS, "name" to upload.name, "size" to upload.size, "state" to 0), uploadMark = true)
            }
            api("/hiclouddisk/client.file.slice.upload.frame.do") { c ->
                val upload = pending(c)
                if (c.param("mode") != "base64") throw ApiError(ApiServer.ERR_PARAM, "mode must be base64")
                val bytes = Base64.getDecoder().decode(c.need("data"))
                val pos = c.need("pos").toLongOrNull() ?: throw ApiError(ApiServer.ERR_PARAM, "pos is not a number")
                if (bytes.size != c.int("size")) throw ApiError(ApiServer.ERR_PARAM, "size does not match the data")
                if (pos > upload.file.length() || pos + bytes.size > upload.size) throw ApiError(ApiServer.ERR_STATE, "frame out of place")
                RandomAccessFile(upload.file, "rw").use { it.seek(pos); it.write(bytes) }
                Reply(mapOf("pos" to pos + bytes.size, "size" to bytes.size))
            }
            api("/hiclouddisk/client.file.slice.upload.end.do") { c ->
                val upload = pending(c)
                val digest = MessageDigest.getInstance("MD5").digest(upload.file.readBytes()).joinToString("") { "%02x".format(it) }
                if (upload.file.length() != upload.size || digest != upload.md5) throw ApiError(ApiServer.ERR_STATE, "size or md5 does not match")
                uploads.remove(upload.md5)
                val id = files.size + 1
                val stored = File(dir, "$id-${upload.name}")
                upload.file.renameTo(stored)
                upload.end = mapOf(
                    "id" to id, "expire" to EXPIRE_SECONDS, "name" to upload.name, "state" to 1, "folderId" to upload.folderId,
                    "fileId" to id, "size" to upload.size, "web" to stored.toURI().toString(),
                    "extension" to upload.name.substringAfterLast('.', ""), "createTime" to ApiServer.stamp(),
                )
                files.add(upload)
                Reply(upload.end)
            }
            api("/hiclouddisk/client.file.slice.upload.cancel.do") { c ->
                pending(c).let { uploads.remove(it.md5); it.file.delete() }
                Reply(null)
            }
            // A target is known by its targetID and type; tags added again to it are appended.
            api("/hitag/sdk.tags.add.do") { c ->
                val given = gson.fromJson(c.need("target"), JsonObject::class.java)
                val tags = gson.fromJson(c.need("tags"), JsonArray::class.java)
                val target = targets.find { it["targetID"] == given["targetID"] && it["type"] == given["type"] }
                    ?: given.apply {
                        addProperty("id", targets.size + 1)
                        addProperty("createTime", ApiServer.stamp())
                        add("tags", JsonArray())
                        targets.add(this)
                    }
                tags.forEach { tag ->
                    target.getAsJsonArray("tags").add(tag.asJsonObject.apply { addProperty("id", ++tagIds) })
                }
                Reply(null)
            }
            api("/hitag/sdk.target.search.do") { c ->
                val filters = listOf("creater", "targetID", "type", "title", "userData1", "userData2", "userData3").mapNotNull { key -> c.param(key)?.let { key to it } }
                val hits = targets.filter { t -> filters.all { (key, value) -> t[key]?.takeUnless { it.isJsonNull }?.asString == value } }.reversed()
                mapOf("total" to hits.size, "items" to hits.drop(c.int("start", 0)).take(c.int("count", 20)))
            }
        }
    }

    private fun pending(c: ApiServer.Call) = uploads[c.need("md5").lowercase()] ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no upload of this md5 started")

    companion object {
        const val EXPIRE_SECONDS = 3600
    }
}
