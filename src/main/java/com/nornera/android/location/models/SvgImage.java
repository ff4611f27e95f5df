/*
 * Loads a map image into memory and checks it with an XML pull parser: the first element must be
 * svg, and the rest of the document must parse to its end. The raw text is kept for getContent,
 * while the root's width and height attributes are returned as strings, not parsed as numbers.
 */
package com.nornera.android.location.models;

import android.util.Xml;

import com.nornera.android.location.exception.MapInvalidImageException;
import com.nornera.android.utility.StreamUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * The SVG document of a map, with the width and height its root element declares (null when not
 * given).
 */
public class SvgImage
{
    private final String content;
    private final String width;
    private final String height;

    /**
     * Reads and closes the stream. The document must be well-formed XML with an svg root element.
     */
    public SvgImage(InputStream stream) throws MapInvalidImageException
    {
        try
        {
            // The whole stream is read into a String first, so the same text can be parsed here
            // and returned unchanged by getContent.
            content = StreamUtils.readFully(stream);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.next();
            // Skips events before the first element. An empty document reaches END_DOCUMENT and is
            // rejected by the check below.
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
            {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG || !"svg".equals(parser.getName()))
            {
                throw new MapInvalidImageException("The map image is not an SVG document");
            }
            // Namespace null matches unprefixed attributes. Values stay as written, such as "100%"
            // or "24px", and a missing attribute gives null.
            width = parser.getAttributeValue(null, "width");
            height = parser.getAttributeValue(null, "height");
            // Drains the document so that malformed XML after the root also throws and rejects the
            // image, not only a bad opening.
            while (event != XmlPullParser.END_DOCUMENT)
            {
                event = parser.next();
            }
        }
        catch (IOException | XmlPullParserException e)
        {
            // Read and parse failures both become MapInvalidImageException with the original error
            // as cause, just as a non-svg root does.
            throw new MapInvalidImageException("The map image cannot be read", e);
        }
    }

    public String getContent()
    {
        return content;
    }

    public String getWidth()
    {
        return width;
    }

    public String getHeight()
    {
        return height;
    }
}
