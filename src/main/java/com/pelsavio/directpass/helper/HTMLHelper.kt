package com.pelsavio.directpass.helper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import com.pelsavio.directpass.R
import java.util.regex.Pattern

@SuppressLint("UseCompatLoadingForDrawables")
object HTMLHelper {
    private const val TAG_START = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>"
    private const val TAG_END = "</\\w+>"
    private const val TAG_SELF_CLOSING = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>"
    private const val HTML_ENTITY = "&[a-zA-Z][a-zA-Z0-9]+;"
    /**
     * Matches a paired tag with any content between, a self-closing tag, or a named entity such as
     * &amp;. DOTALL lets ".*" span newlines, and find() accepts a match anywhere in the string.
     */
    private val htmlPattern: Pattern = Pattern.compile(
        "($TAG_START" +
                ".*" +
                TAG_END + ")|(" +
                TAG_SELF_CLOSING + ")|(" +
                HTML_ENTITY + ")", Pattern.DOTALL
    )

    private class ImageGetter(val context: Context) :
        Html.ImageGetter {
        override fun getDrawable(source: String): Drawable? {
            var drawable: Drawable? = null
            // Only this one image source resolves to a drawable; every other <img> source gets
            // null.
            if (source == "logo_about_dp.png") {
                drawable = context.resources.getDrawable(R.drawable.logo_about_dp)
                // Bounds are a fixed 46x46 in pixels, whatever the screen density.
                drawable.setBounds(
                    0,
                    0,
                    46, //width
                    46 //height
                )
            }
            return drawable
        }
    }

    fun getSpannedString(context: Context, source: String): Spanned? {
        var spanned: Spanned? = null
        // Plain text yields null, not a Spanned, so callers must handle null.
        if (isHtml(source)) {
            spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, ImageGetter(context), null)
            } else {
                Html.fromHtml(source, ImageGetter(context), null)
            }
        }
        return spanned
    }

    fun processHtmlHeadingBoldString(text: String): AnnotatedString {
        if (isHtml(text)) {
            val startBoldTags = "<b>"
            val endBoldTags = "</b>"
            val startBoldTagsIndex = text.indexOf(startBoldTags)
            val endBoldTagsIndex = text.indexOf(endBoldTags)
            // Expects "<b>" before "</b>"; only the first pair counts and text before "<b>" is
            // dropped. Example: "<b>Title</b> more" gives bold "Title" plus " more". Without that
            // pair the text stays as it is.
            if (startBoldTagsIndex < 0 || endBoldTagsIndex < startBoldTagsIndex) return AnnotatedString(text)
            val headingBoldString = text.substring(startBoldTagsIndex + startBoldTags.length .. (endBoldTagsIndex - 1))
            val headingNonBoldString = text.substring(endBoldTagsIndex + endBoldTags.length)
            return AnnotatedString(headingBoldString, spanStyle = SpanStyle(fontWeight = FontWeight.Black)).plus(
                AnnotatedString(headingNonBoldString))
        }
        return AnnotatedString(text)
    }

    fun isHtml(s: String?): Boolean {
        return s != null && htmlPattern.matcher(s).find()
    }
}
