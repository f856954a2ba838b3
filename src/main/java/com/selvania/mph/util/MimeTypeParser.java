package com.selvania.mph.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads res/xml/mimetypes.xml: one &lt;type extension=".ext" mimetype="type/subtype"/&gt; per file type.
 */
public class MimeTypeParser {

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		// Reads from the current event onward, so the parser must not have passed the tags yet.
		int eventType = in.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// A type tag missing an attribute passes null for it. Tags of other names are skipped.
			if (eventType == XmlPullParser.START_TAG && in.getName().equals("type")) {
				// MimeTypes.put stores its first argument as the key that getMimeType looks up.
				mimeTypes.put(in.getAttributeValue(null, "extension"),
						in.getAttributeValue(null, "mimetype"));
			}
			eventType = in.next();
		}
		return mimeTypes;
	}
}
