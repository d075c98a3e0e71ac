/*
 * Drives MainActivity's save_to_device channel through sendToDevice and checks the replies. The
 * image input is a 4x4 solid red PNG built once per test instance. A successful reply is a map
 * whose filePath is read back from disk. The tests cover JPEG output, plain file copies, the pre-Q
 * case forced through SDK_INT, and error answers.
 */
package com.talvarex.app

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Checks a successful reply and returns the bytes at its path, which lies under [folder]. */
    private fun savedBytes(reply: Any?, folder: String): ByteArray {
        val map = reply as Map<*, *>
        assertEquals(true, map["isSuccess"])
        val path = map["filePath"] as String
        // The path doubles as the failure message, so a wrong folder shows up in the test output.
        assertTrue(path, path.contains(folder))
        return File(path).readBytes()
    }

    @Test
    fun savesImageToGalleryAsJpeg() {
        val reply = sendToDevice("saveImageToGallery", mapOf("imageBytes" to png, "name" to "a.jpg", "quality" to 80))
        val jpeg = savedBytes(reply, "Pictures/Acme/")
        // The bytes -1 and -40 are 0xFF 0xD8, the start of every JPEG, so the PNG input was
        // re-encoded.
        assertEquals(listOf<Byte>(-1, -40), jpeg.take(2))
    }

    @Test
    fun savesFileToDownloads() {
        val bytes = byteArrayOf(1, 2, 3)
        val reply = sendToDevice("saveFileToDownloads", mapOf("fileBytes" to bytes, "name" to "b.pdf"))
        assertArrayEquals(bytes, savedBytes(reply, "Download/"))
    }

    @Test
    fun beforeQWritesIntoPublicFolders() {
        // SDK_INT 28 is one below Q (29), so the saves below expect paths that end in the exact
        // names given.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val image = savedBytes(sendToDevice("saveImageToGallery", mapOf("imageBytes" to png, "name" to "a.jpg")), "Pictures/Acme/a.jpg")
        assertEquals(listOf<Byte>(-1, -40), image.take(2))
        val bytes = byteArrayOf(4, 5)
        assertArrayEquals(bytes, savedBytes(sendToDevice("saveFileToDownloads", mapOf("fileBytes" to bytes, "name" to "b.pdf")), "Download/b.pdf"))
    }

    @Test
    fun answersErrors() {
        // A missing byte array is answered through error with the code Missing Image for both
        // methods. A method with no branch answers notImplemented.
        assertEquals("error Missing Image: imageBytes is required", sendToDevice("saveImageToGallery", mapOf("name" to "a")))
        assertEquals("error Missing Image: fileBytes is required", sendToDevice("saveFileToDownloads", mapOf("name" to "b")))
        assertEquals("notImplemented", sendToDevice("deleteFile", mapOf()))
        // Once invalid image data is refused, undecodable bytes give a success reply holding a
        // failure map with no path, not an error.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val notImage = sendToDevice("saveImageToGallery", mapOf("imageBytes" to byteArrayOf(1, 2, 3))) as Map<*, *>
        assertEquals(listOf(false, null), listOf(notImage["isSuccess"], notImage["filePath"]))
    }
}
