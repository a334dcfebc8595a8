package de.brarifen.android.podcast.util

import android.util.Log
import android.util.Xml
import de.brarifen.android.podcast.model.Podcast
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class XmlParser {
    @Throws(XmlPullParserException::class, IOException::class)
    fun parse(xmlInputStream: InputStream): List<Podcast>? {
        try {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(xmlInputStream, null)
            // The first nextTag lands on the root element and the second on its first child, which
            // readFeed requires to be "channel".
            parser.nextTag()
            parser.nextTag()
            return readFeed(parser)
        } catch (e: XmlPullParserException) {
            Log.e("MonaLisaApp", "XmlParser::parse: Problem parsing data", e)
        } catch (e: IOException) {
            Log.e("MonaLisaApp", "XmlParser::parse: Problem fetching data", e)
        } finally {
            // Closing here means callers must not reuse the stream after parse returns.
            xmlInputStream.close()
        }
        return null
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFeed(parser: XmlPullParser): List<Podcast> {
        val entries: MutableList<Podcast> = ArrayList()
        parser.require(XmlPullParser.START_TAG, ns, "channel")
        // Stops at the first END_TAG at this level, which is the closing channel tag because
        // nested elements are consumed by readEntry or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name == "item") {
                entries.add(readEntry(parser))
            } else {
                skip(parser)
            }
        }
        return entries
    }

    // Parses the contents of an item. Title, description, enclosure, image and pubDate tags
    // are handed off to their respective read___ methods for processing.
    // Otherwise, skips the tag.
    @Throws(XmlPullParserException::class, IOException::class)
    private fun readEntry(parser: XmlPullParser): Podcast {
        parser.require(XmlPullParser.START_TAG, ns, "item")
        var title: String? = null
        var desc: String? = null
        var mp3: String? = null
        var image_url: String? = null
        var pubDate: String? = null

        // Each child is consumed whole by its read method or skip, so the next END_TAG seen here
        // closes the item.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            // Namespace processing is off, so prefixed names such as "itunes:image" arrive as
            // plain strings.
            when (parser.name) {
                "title" -> title = readTitle(parser)
                "description" -> desc = readDescription(parser)
                "enclosure" -> mp3 = readMp3Url(parser)
                "itunes:image" -> image_url = readImageUrl(parser)
                "pubDate" -> pubDate = readPubDate(parser)
                else -> skip(parser)
            }
        }
        val podcast = Podcast()
        // An item lacking title, description or enclosure throws
        // NullPointerException here; parse catches only XML and IO errors, so it propagates.
        podcast.description = desc!!
        podcast.title = title!!
        podcast.mp3 = mp3!!
        podcast.image_url = image_url ?: ""
        try {
            // Locale.US keeps day and month names English regardless of device language, e.g.
            // "Tue, 05 Mar 2019 10:00:00 GMT".
            val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
            val date = format.parse(pubDate ?: "")
            podcast.pubDate = date!!
        } catch (pe: ParseException) {
            // A bad date leaves pubDate unset but the item is still returned.
            Log.e("MonaLisaApp", "Could not determine date.", pe)
        }
        return podcast
    }

    // Processes title tags in the feed.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTitle(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "title")
        val title: String = readText(parser)
        parser.require(XmlPullParser.END_TAG, ns, "title")
        return title
    }

    // Processes description tags in the feed.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readDescription(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "description")
        val summary: String = readText(parser)
        parser.require(XmlPullParser.END_TAG, ns, "description")
        return summary
    }

    // Processes pubDate tags in the feed.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readPubDate(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "pubDate")
        val pubDate: String = readText(parser)
        parser.require(XmlPullParser.END_TAG, ns, "pubDate")
        return pubDate
    }

    // Processes mp3 urls in the feed.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readMp3Url(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "enclosure")
        val tag = parser.name
        val type = parser.getAttributeValue(null, "type")
        // An enclosure of any other type yields an empty string, not null.
        var mp3Url = ""
        if (tag == "enclosure") {
            if (type == "audio/mpeg") {
                mp3Url = parser.getAttributeValue(null, "url")
            }
            // Moves from the self-closing start tag to its END_TAG so the require below holds.
            parser.nextTag()
        }
        parser.require(XmlPullParser.END_TAG, ns, "enclosure")
        return mp3Url
    }

    // Processes image urls in the feed.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readImageUrl(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "itunes:image")
        val tag = parser.name
        var imageUrl = ""
        if (tag == "itunes:image") {
            imageUrl = parser.getAttributeValue(null, "href")
            // Moves to the END_TAG of the image element, as with the enclosure.
            parser.nextTag()
        }
        parser.require(XmlPullParser.END_TAG, ns, "itunes:image")
        return imageUrl
    }

    // For the tags title, description and pubDate, extracts their text values.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // An empty element yields "" and leaves the parser already on its END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // Must start on a START_TAG, otherwise depth counting would end on the wrong tag.
        check(parser.eventType == XmlPullParser.START_TAG)
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    companion object {
        // We don't use namespaces
        private val ns: String? = null
    }
}
