/*
 * Captures the activity's whole window as a bitmap and saves it as a JPEG in the shared Pictures
 * folder, then shows a toast. takeScreenshot is the entry point: without write-storage permission
 * it only starts the system permission request and returns false, so the caller must try again
 * once it is granted. With permission it renders the root view through screenshot and hands the
 * bitmap to saveMediaToStorage, which writes through MediaStore from Android 10 and straight to a
 * file before that.
 */
package com.pelsavio.directpass.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelsavio.directpass.R
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.views.CommonViews
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.LoggerFactory

class VPScreenshotHelper {
    companion object {
        private val Log: MyLogger =
            MyLogger(LoggerFactory.getLogger(VPScreenshotHelper::class.java), "[ScreenshotHelper] ")
        @JvmField
        var REQUEST_CODE_EXTERNAL_STORAGE = 1
        private val permissionStorage = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * Only starts the asynchronous system dialog; the user's answer arrives later in the
         * activity's permission callback, not here.
         */
        fun getStoragePermissions(activity: FragmentActivity) {
            ActivityCompat.requestPermissions(
                activity,
                permissionStorage,
                REQUEST_CODE_EXTERNAL_STORAGE)
            Log.info("[Screenshot][getStoragePermissions] Requesting Write Storage Permission by ActivityCompat.requestPermissions. (permission popup)")
        }

        fun hasStoragePermissions(activity: FragmentActivity): Boolean {
            // From API 33 this permission is no longer granted to apps, so it is treated as held.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) true else ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        @SuppressLint("SimpleDateFormat")
        protected fun saveMediaToStorage(context: Context, bitmap: Bitmap) {
            try {
                //Generating a file name
                val currentTimeMillis = System.currentTimeMillis()
                val formatDateNTime = SimpleDateFormat("yyyy-MM-dd-HHmmss")
                val firstName = "VP-"
                val extName = ".jpg"
                // The name is "VP-" plus the local time to the second plus ".jpg", so before
                // Android 10 a second capture within the same second overwrites the first file.
                val filename: String = firstName.plus(formatDateNTime.format(Date(currentTimeMillis))).plus(extName)

                //Output stream
                var fos: OutputStream? = null

                //For devices running android >= Q
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //getting the contentResolver
                    (context.contentResolver)?.also { resolver ->

                        //Content resolver will process the contentvalues
                        val contentValues = ContentValues().apply {

                            //putting file information in content values
                            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                        }

                        //Inserting the contentValues to contentResolver and getting the Uri
                        val imageUri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        // If the insert fails, imageUri is null, fos stays null and the use block
                        // below is skipped, so nothing is written and no toast appears.
                        Log.debug("Screenshot path of Android 10 and later: $imageUri")

                        //Opening an outputstream with the Uri that we got
                        fos = imageUri?.let { resolver.openOutputStream(it) }
                    }
                } else {
                    //These for devices running on android < Q
                    (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).toString().also { imagesDir: String ->
                        Log.debug("Screenshot path of Android 9 and earlier: $imagesDir${File.separator}$filename")
                        //Creating an image file
                        val file = File(imagesDir)
                        // If the folder cannot be made, FileOutputStream throws
                        // FileNotFoundException, which the catch below logs.
                        if (!file.exists()) {
                            file.mkdir()
                        }
                        val image = File(imagesDir, filename)

                        fos = FileOutputStream(image)
                    }
                }

                // use closes the stream even when compress throws; quality 100 is the highest JPEG
                // setting, and the toast appears only once a stream was opened.
                fos?.use {
                    //Finally writing the image in the output stream
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    context.resources.getString(R.string.save_vp_screenshot_captured_toast).also { toastText ->
                        CommonViews.normalToast(context, toastText, context.resources.getDrawable(R.drawable.icon_screenshot))
                    }
                }
            } catch (e: FileNotFoundException) {
                // Only FileNotFoundException is caught here; any other exception reaches the
                // caller.
                Log.error("saveMediaToStorage() -> ${e.message}")
            }
        }

        protected fun screenshot(view: View): Bitmap? {
            return try {
                // With the cache on, drawingCache holds a rendering of the view; createBitmap
                // copies it, so the copy outlives the cache being switched off, and draw then
                // paints the view again onto that copy.
                view.isDrawingCacheEnabled = true
                val screenshot = Bitmap.createBitmap(view.drawingCache)
                view.isDrawingCacheEnabled = false
                view.draw(Canvas(screenshot))
                screenshot
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                null
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Returns false only when permission was missing and a request was started; a failed
         * capture is only logged and still returns true.
         */
        fun takeScreenshot(activity: FragmentActivity): Boolean {
            // Storage Permissions
            if (!hasStoragePermissions(activity)) {
                Log.warn("No WRITE_EXTERNAL_STORAGE permission! Prompt the user to grant WRITE_EXTERNAL_STORAGE permission.")
                getStoragePermissions(activity)
                return false
            }
            //Taking screenshot
            (activity.window.decorView.rootView).also { rootView: View ->
                val bitmap = screenshot(rootView)
                bitmap?.let {
                    //Passing the bitmap to save it
                    saveMediaToStorage(activity, bitmap)
                } ?: run {
                    Log.error("Failed to capture screen!")
                }
            }
            return true
        }
    }
}
