// Stand-in for the ExoPlayer v1 (r1.5.x) MediaPresentationDescriptionParser: parses an MPD's periods, adaptation sets
// (with their type) and representations (bandwidth, size, codecs, base URL); segment indexes are not read.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.ParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Only MPD, Period, AdaptationSet and Representation elements and their BaseURL children are
 * followed; any other element, such as ContentProtection, is skipped unread, unlike ExoPlayer's
 * parser.
 */
public class MediaPresentationDescriptionParser {

    /**
     * Attributes of the MPD element itself, such as type and mediaPresentationDuration, are not
     * read here, while ExoPlayer keeps them in its manifest.
     */
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            String baseUrl = connectionUrl;
            List<Period> periods = new ArrayList<>();
            while (next(xpp, "MPD")) {
                if (isStart(xpp, "BaseURL")) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                } else if (isStart(xpp, "Period")) {
                    periods.add(parsePeriod(xpp, baseUrl));
                }
            }
            return new MediaPresentationDescription(periods);
        } catch (XmlPullParserException | IllegalArgumentException e) {
            throw new ParserException(e);
        }
    }

    /**
     * Only the period id is kept, whereas ExoPlayer also reads the period's start and duration.
     */
    private Period parsePeriod(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        List<AdaptationSet> sets = new ArrayList<>();
        while (next(xpp, "Period")) {
            if (isStart(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isStart(xpp, "AdaptationSet")) {
                sets.add(parseAdaptationSet(xpp, baseUrl));
            }
        }
        return new Period(id, sets);
    }

    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        int id = parseInt(xpp, "id", -1);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        int width = parseInt(xpp, "width", -1);
        int height = parseInt(xpp, "height", -1);
        int type = typeOf(xpp.getAttributeValue(null, "contentType"));
        if (type == AdaptationSet.TYPE_UNKNOWN) {
            type = typeOf(mimeType);
        }
        List<Representation> representations = new ArrayList<>();
        while (next(xpp, "AdaptationSet")) {
            if (isStart(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isStart(xpp, "Representation")) {
                Representation r = parseRepresentation(xpp, baseUrl, mimeType, codecs, width, height);
                representations.add(r);
                if (type == AdaptationSet.TYPE_UNKNOWN) {
                    type = typeOf(r.mimeType);
                }
            }
        }
        return new AdaptationSet(id, type, representations);
    }

    /**
     * Frame rate, audio sampling rate and channel count, which ExoPlayer puts into the
     * representation's format, are not read by this stub.
     */
    private Representation parseRepresentation(XmlPullParser xpp, String baseUrl, String mimeType, String codecs,
            int width, int height) throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bandwidth = parseInt(xpp, "bandwidth", -1);
        String ownMimeType = xpp.getAttributeValue(null, "mimeType");
        String ownCodecs = xpp.getAttributeValue(null, "codecs");
        width = parseInt(xpp, "width", width);
        height = parseInt(xpp, "height", height);
        while (next(xpp, "Representation")) {
            if (isStart(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            }
        }
        return new Representation(id, ownMimeType != null ? ownMimeType : mimeType,
                ownCodecs != null ? ownCodecs : codecs, bandwidth, width, height, baseUrl);
    }

    private static String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl)
            throws XmlPullParserException, IOException {
        String ref = xpp.nextText().trim();
        return parentBaseUrl == null ? ref : URI.create(parentBaseUrl).resolve(ref).toString();
    }

    private static int typeOf(String contentOrMimeType) {
        if (contentOrMimeType == null) {
            return AdaptationSet.TYPE_UNKNOWN;
        } else if (contentOrMimeType.startsWith("video")) {
            return AdaptationSet.TYPE_VIDEO;
        } else if (contentOrMimeType.startsWith("audio")) {
            return AdaptationSet.TYPE_AUDIO;
        } else if (contentOrMimeType.startsWith("text")) {
            return AdaptationSet.TYPE_TEXT;
        }
        return AdaptationSet.TYPE_UNKNOWN;
    }

    private static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /** Moves to the next event; false at the end tag of the given element. */
    private static boolean next(XmlPullParser xpp, String element) throws XmlPullParserException, IOException {
        int event = xpp.next();
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new ParserException("unexpected end of document inside " + element);
        }
        return !(event == XmlPullParser.END_TAG && element.equals(xpp.getName()));
    }

    private static boolean isStart(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }
}
