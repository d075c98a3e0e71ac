/*
 * Lets a person run the save channel by hand. Each of the image and file properties that is set is
 * read from disk and sent as one call, and the reply is printed. Name and quality pass through as
 * given, so an unset one goes as null.
 */
package com.talvarex.app

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: plays the Dart side on the files given as -Dimage=… and -Dfile=… (optional -Dname, -Dquality). */
@RunWith(RobolectricTestRunner::class)
class SaveToDeviceExample {
    @Test
    fun run() {
        val name = System.getProperty("name")
        // A quality that is not a whole number throws here, before any call is sent.
        val quality = System.getProperty("quality")?.toInt()
        System.getProperty("image")?.let {
            val arguments = mapOf("imageBytes" to File(it).readBytes(), "name" to name, "quality" to quality)
            println("saveImageToGallery: " + sendToDevice("saveImageToGallery", arguments))
        }
        System.getProperty("file")?.let {
            println("saveFileToDownloads: " + sendToDevice("saveFileToDownloads", mapOf("fileBytes" to File(it).readBytes(), "name" to name)))
        }
    }
}
