/*
 * Serves a Flutter method channel that writes bytes sent from Dart into shared storage. Image
 * bytes are decoded to a Bitmap and re-encoded as JPEG into the images collection, while raw bytes
 * are written as-is into Downloads. Both save methods insert through MediaStore on Android Q and
 * later, or write a File under the public external directory on older versions. Either way the
 * resulting Uri is then resolved to a filesystem path. Each save answer goes back as
 * SaveResult.toMap, whose success flag is set only when a non-empty path was resolved;
 * IOExceptions become failed SaveResults, not channel errors.
 */
package com.talvarex.app

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import model.SaveResult

class MainActivity : FlutterActivity() {
    /**
     * The Dart side must open its MethodChannel under this same name.
     */
    private val channelName = "save_to_device"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Dispatches on the method name, and every branch answers exactly once through success,
        // error or notImplemented.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler {
            call, result ->
                if (call.method == "saveImageToGallery") {
                    // Get the byte array, quality, and name from Flutter
                    val imageBytes = call.argument<ByteArray>("imageBytes")
                    // quality may be null; saveBitmapToFile then falls back to 100.
                    val quality = call.argument<Int>("quality")
                    val name = call.argument<String>("name")
                    if (imageBytes != null) {
                        // Convert byte array to Bitmap and save; bytes that do not decode give a failed SaveResult
                        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                        // decodeByteArray returns null for bytes it cannot decode, which becomes a
                        // failed SaveResult instead of a channel error.
                        result.success(if (bitmap == null) SaveResult(false, null, "imageBytes is not an image").toMap()
                            else saveBitmapToFile(bitmap, name, quality = quality, folder = "Acme"))
                    } else {
                        // Missing bytes are reported through result.error, so the Dart caller
                        // receives an exception rather than a map.
                        result.error("Missing Image", "imageBytes is required", null)
                    }
                } else if (call.method == "saveFileToDownloads") {
                    val fileBytes = call.argument<ByteArray>("fileBytes")
                    val quality = call.argument<Int>("quality")
                    val name = call.argument<String>("name")
                    if (fileBytes != null) {
                        // Relies on the defaults, so the bytes are stored as application/pdf in
                        // the Downloads directory.
                        result.success(saveBytesToFile(fileBytes, name))
                    } else {
                        result.error("Missing Image", "fileBytes is required", null)
                    }
                } else {
                    // Any other method name is reported back to Dart as not implemented.
                    result.notImplemented()
                }
        }
    }

    /**
     * A file Uri yields its own path, and a content Uri is queried for its DATA column. An empty
     * string is returned when the query gives no cursor or no row, and the save methods treat that
     * as failure.
     */
    private fun resolveFilePath(uri: Uri, contentResolver: ContentResolver): String {
        // Check if it's a file URI
        if (uri.scheme == "file") {
            // The path is already available from the URI
            return uri.path ?: ""
        } else {
            // Query MediaStore for the DATA column
            var returnValue = ""
            contentResolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns.DATA),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The DATA column holds the file path
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    returnValue = cursor.getString(columnIndex)
                }
            }
            return returnValue
        }
    }

    private fun saveBytesToFile(
        fileBytes: ByteArray,
        name: String?,
        mimeType: String = "application/pdf",
        quality: Int? = null,
        folder: String? = null,
        directory: String = Environment.DIRECTORY_DOWNLOADS
    ): HashMap<String, Any?> {
        // Without a name, the filename is the current millisecond timestamp as digits, with no
        // extension added.
        val filename = name ?: "${System.currentTimeMillis()}"

        try {
            var fos: OutputStream
            var contentUri: Uri
            // On Q and later the file is created through MediaStore without a storage path. Older
            // versions write directly into the public directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                }
                // A null from insert or openOutputStream is turned into an IOException, so the
                // catch below produces a failed result.
                contentUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues) ?: throw IOException()
                fos = contentResolver.openOutputStream(contentUri) ?: throw IOException()
            } else {
                val savePath = Environment.getExternalStoragePublicDirectory(directory).absolutePath
                val file = File(savePath, filename)
                // FileOutputStream replaces any existing file of the same name.
                fos = FileOutputStream(file)
                contentUri = Uri.fromFile(file)
            }
            // use closes the stream even if write throws.
            fos.use { it.write(fileBytes, 0, fileBytes.size) }

            val realPath = this.resolveFilePath(contentUri, contentResolver)
            // The save counts as successful only when a non-empty path came back, so a Uri whose
            // DATA lookup finds nothing reports failure.
            return SaveResult(realPath.length > 0, realPath, null).toMap()
        } catch (e: IOException) {
            return SaveResult(false, null, e.toString()).toMap()
        }
    }

    private fun saveBitmapToFile(
        bitmap: Bitmap,
        name: String?,
        mimeType: String = "image/jpeg",
        quality: Int? = null,
        folder: String? = null,
        directory: String = Environment.DIRECTORY_PICTURES,
        collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    ): HashMap<String, Any?> {
        // Uses the same timestamp fallback as saveBytesToFile when no name is given.
        val filename = name ?: "${System.currentTimeMillis()}"

        try {
            var fos: OutputStream
            var contentUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    // The relative path puts the image in a subfolder of directory, for example
                    // Pictures/Acme.
                    put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator + "Acme")
                }
                contentUri = contentResolver.insert(collection, contentValues) ?: throw IOException()
                fos = contentResolver.openOutputStream(contentUri) ?: throw IOException()
            } else {
                // Before Q, the subfolder is created only when folder is non-null; the image
                // channel passes "Acme", which gives Pictures/Acme/<name>, while a null folder
                // gives Pictures/<name>.
                var folderPath: File? = null
                if (folder != null) {
                    val albumDirectory = Environment.getExternalStoragePublicDirectory(directory)
                    folderPath = File(albumDirectory, "Acme")
                    if (!folderPath.exists()) folderPath.mkdirs()
                }

                val defaultPath = Environment.getExternalStoragePublicDirectory(directory).absolutePath
                val savePath = folderPath?.absolutePath ?: defaultPath
                val file = File(savePath, filename)
                fos = FileOutputStream(file)
                contentUri = Uri.fromFile(file)
            }

            // The bitmap is always encoded as JPEG, at quality 100 when none was passed, and the
            // stream is closed after compress.
            fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality ?: 100, it) }

            val realPath = this.resolveFilePath(contentUri, contentResolver)
            return SaveResult(realPath.length > 0, realPath, null).toMap()
        } catch (e: IOException) {
            // An IOException from insert, open or write becomes a failed SaveResult carrying the
            // exception text.
            return SaveResult(false, null, e.toString()).toMap()
        }
    }
}
