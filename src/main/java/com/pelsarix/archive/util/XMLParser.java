/*
 * Fetches XML over HTTP and parses a channel list with a pull parser into a ChannelXMLResult. If
 * the first attribute of the channels element equals localVersion, parsing stops with a
 * VersionException, so callers can skip unchanged data; otherwise that attribute becomes the
 * result's version. Each channel start tag opens a new ChannelBean, its child tags fill the bean's
 * fields, and the matching end tag appends the bean to the list.
 */
package com.pelsarix.archive.util;

import android.util.Xml;

import com.pelsarix.archive.bean.ChannelBean;
import com.pelsarix.archive.exception.VersionException;
import com.pelsarix.archive.helper.ChannelHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XMLParser {
	public static ChannelHelper.ChannelXMLResult parseChannelXML(String localVersion, InputStream inputStream) throws Exception {
		ChannelHelper.ChannelXMLResult xmlResult = new ChannelHelper.ChannelXMLResult();
		ArrayList<ChannelBean> list = null;
		ChannelBean channel = null;
		// get a pull parser:
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		// get the first event:
		Integer eventType = parser.getEventType();
		// loop until we hit the end:
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("channels".equals(parser.getName())) {
					String netVersion = parser.getAttributeValue(0);
					if (netVersion.equals(localVersion)) {
						throw new VersionException("ChannelVersion is same");
					} else {
						xmlResult.version = netVersion;
					}
				}
				if ("channel".equals(parser.getName())) {
					channel = new ChannelBean();
					if (parser.getAttributeCount() > 0) {
						int channelType = Integer.parseInt(parser.getAttributeValue(0));
						channel.setType(channelType);
					}
				} else if ("channelKey".equals(parser.getName())) {
					// These child tags must appear inside a channel element, because the setters
					// act on the bean opened by the latest channel start tag.
					channel.setKey(parser.nextText());
				} else if ("channelname".equals(parser.getName())) {
					channel.setName(parser.nextText());
				} else if ("iconURL".equals(parser.getName())) {
					String iconPath = parser.nextText();
					channel.setRemotePath(iconPath);				
				} else if ("random".equals(parser.getName())) {
					channel.setRandom(parser.nextText());
				} else if ("order".equals(parser.getName())) {
					// A missing or non-numeric order becomes 0, and a bad retryCount below becomes
					// 3, so one bad value does not abort the parse.
					try {
						channel.setOrder(Integer.valueOf(parser.nextText()));
					} catch (Exception e) {
						channel.setOrder(0);
					}
				} else if ("retryCount".equals(parser.getName())) {
					try {
						channel.setRetryCount(Integer.valueOf(parser.nextText()));
					} catch (Exception e) {
						channel.setRetryCount(3);
					}
				} else if ("StreamingServer".equals(parser.getName())) {
					channel.setStreamServer(parser.nextText());
				}
				break;

			case XmlPullParser.START_DOCUMENT:
				// The list is created on START_DOCUMENT, the first event the parser reports; if
				// that event never comes, the result's channels stays null.
				list = new ArrayList<ChannelBean>();
				break;

			case XmlPullParser.END_TAG:
				if ("channel".equals(parser.getName())) {
					if (list != null && channel != null) {
						list.add(channel);
						channel = null;
					}
				}
				break;
			}
			eventType = parser.next();
		}
		inputStream.close();
		xmlResult.channels = list;
		return xmlResult;
	}

	public static InputStream getXMLStream(String getUrl) throws IOException, Exception {
		URL url = new URL(getUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");

		InputStream inputStream = null;
		try {
			conn.setConnectTimeout(5000);
			int code = conn.getResponseCode();

			// Both 304 and 200 are accepted. Any other code throws, but the empty catch below
			// swallows it, so errors and timeouts yield a null stream and callers must check for
			// null.
			if ((code == 304 || code == 200)) {
				inputStream = conn.getInputStream();
			} else {
				throw new Exception("HTTP Response code:" + code + ", Path:" + getUrl);
			}
		} catch (Exception e) {
		}
		return inputStream;
	}
}
