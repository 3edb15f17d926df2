/*
 * Builds HTML pages that show a single banner image, optionally wrapped in a link, for display in
 * a WebView. Outside values are escaped before insertion: htmlAttr for HTML attribute values and
 * jsString for text placed inside a JavaScript string literal. Both builders call a JavaScript
 * object named interface that the host page must expose. They call pageIsFinishLoading once the
 * image is ready, and makeDynamic also reports the image's natural size through getImageSize.
 */
package com.lorvera.android.tools;

import android.text.TextUtils;

import com.lorvera.android.logcontroller.LogController;

public class LorveraBannerHtmlMaker {

	
	/**
	 * Stretches the image to 100% of its container and leaves sizing to the host, which receives
	 * the natural pixel size through getImageSize.
	 */
	public static String makeDynamic(String imgUrl, String link, int fixWidth, int fixHeight) {
		String htmlCode = "";
		htmlCode += "<html>";
		htmlCode += "<head>";
		htmlCode += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=1\" />";
		htmlCode += "<style>body{margin:0;font-size:x-small;}.ads{text-align:right;padding-right:5;color:#000000;font-size:8pt;font-family:Helvetica}.adsHot{color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;font-weight:bold;}</style>";
		htmlCode += "<script type=\"text/javascript\">";
		htmlCode += "function getImageWidth() {";
		htmlCode += "var img = document.getElementsByTagName(\"img\");";
		htmlCode += "return img[0].naturalWidth;";
		htmlCode += "}";
		htmlCode += "function getImageHeight() {";
		htmlCode += "var img = document.getElementsByTagName(\"img\");";
		htmlCode += "return img[0].naturalHeight;";
		htmlCode += "}";
		htmlCode += "function setImageSize(width, height) {";
		htmlCode += "var img = document.getElementsByTagName(\"img\");";
		htmlCode += "img[0].width = width;";
		htmlCode += "img[0].height = height;";
		htmlCode += "document.body.offsetLeft = 0;";
		htmlCode += "}";
		htmlCode += "function imageOnLoad() {";
		// The natural size is reported before pageIsFinishLoading, so the host knows the image
		// dimensions when the finish signal arrives.
		htmlCode += "interface.getImageSize(getImageWidth(), getImageHeight());";
		htmlCode += "interface.pageIsFinishLoading();";
		htmlCode += "}";
		htmlCode += "</script>";
		htmlCode += "</head>";
		htmlCode += "<body>" ;
		htmlCode += "<div style=\"text-align:center;\">";
		// link must not be null here because length() is called on it. An empty link produces the
		// image without an anchor.
		if (link.length() > 0)
		{
			htmlCode += "<a href=\"" + htmlAttr(link) + "\">";
		}
		htmlCode += "<img src=\"" + htmlAttr(imgUrl) + "\" border=\"0\" width=" + "100%" + " height=" + "100%" + " onload=\"imageOnLoad()\"" + " />";
		if (link.length() > 0)
		{
			htmlCode += "</a>";
		}
		htmlCode += "</div>";
		htmlCode += "</body>";
		htmlCode += "</html>";
		
		return htmlCode;
	}
	
	/**
	 * TextUtils.htmlEncode escapes ampersand, angle brackets and both quote marks, so the value
	 * cannot end the quoted attribute. String.valueOf turns null into the text "null".
	 */
	private static String htmlAttr(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a page whose script loads the image, appends it into the anchor with id hotmobimg,
	 * and scales it to fit while keeping its aspect ratio.
	 */
	public static String make(String imgUrl, String link, int fixWidth, int fixHeight) {
		// Fixed size is not used; the image is always fitted to the page body
		int AdWidth = -1;
		int AdHeight = -1;
    		
		if(AdWidth > 0 && AdHeight > 0){
			String url = "";
			String urlEnd = "";
			if(link != null) {
				url = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\"" + htmlAttr(link) + "\">";
				urlEnd = "</a>";
			}
			LogController.info("[LorveraBannerHtmlMaker] ......................Route 1");
			String jsCode = "<script language=\"javascript\"> "
					+ "var img; "
					+ "var imageOrgWidth; "
					+ "var imageOrgHeight; "
					+ "function resize() { "
					+ "var innerWidth = " + AdWidth + "; "
					+ "var innerHeight = " + AdHeight + "; "
					+ "var imageWidth = imageOrgWidth; "
					+ "var imageHeight = imageOrgHeight; "
					+ "var guessWidth = 0; "
					+ "var guessHeight = 0; "
					+ "var rate = innerWidth/imageWidth; "
					+ "guessWidth = innerWidth; "
					+ "guessHeight = imageHeight*rate; "
					+ "if(guessHeight > innerHeight) { "
					+ "var rate2 = innerHeight/imageHeight; "
					+ "guessWidth = imageWidth*rate2; "
					+ "guessHeight = innerHeight; "
					+ "} "
					+ "document.getElementById(\"img1\").style.width = guessWidth; "
					+ "document.getElementById(\"img1\").style.height = guessHeight; "
					+ "interface.pageIsFinishLoading();"
					+ "} "
					+ "window.onload = function() { "
					+ "img = new Image(); "
					+ "img.src = \"" + jsString(imgUrl) + "\"; "
					+ "img.id = \"img1\"; "
					+ "img.name = \"img1\"; "
					+ "img.onload = function() { "
					+ "imageOrgWidth = img.width; "
					+ "imageOrgHeight = img.height; "
					+ "document.getElementById(\"hotmobimg\").appendChild(img); "
					+ "resize();"
					+ "} "
					+ "}"
					+ "</script>";
			
			String html = "<html>"							+ jsCode +
					"<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" width= \"100&#37;\">" + 
					"<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" align=\"center\" valign=\"center\">" + 
					"<tr><td><center>" + 
							url + urlEnd + 
						"</center></td></tr></table></body></html>";
	
			return html;
		}else{
			LogController.info("[LorveraBannerHtmlMaker] ......................Route 2");
			String url = "";
			String urlEnd = "";
			// A null link gives no anchor. An empty string still gives an anchor, with an empty
			// href.
			if(link != null) {
				url = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\"" + htmlAttr(link) + "\">";
				urlEnd = "</a>";
			}
			
			// resize first fits the image to the body width and then, if it is too tall, to the
			// body height. For example, with a 320x50 body and a 300x100 image, the height is
			// ceil(106.67)=107, which exceeds 50, so the image is scaled by 0.5 to 150x50.
			String jsCode = "<script language=\"javascript\"> "
					+ "var img; "
					+ "var imageOrgWidth; "
					+ "var imageOrgHeight; "
					+ "function resize() { "
					+ "var innerWidth = document.body.clientWidth; "
					+ "var innerHeight = document.body.clientHeight; "
					+ "var imageWidth = imageOrgWidth; "
					+ "var imageHeight = imageOrgHeight; "
					+ "var guessWidth = 0; "
					+ "var guessHeight = 0; "
					+ "var rate = innerWidth/imageWidth; "
					+ "guessWidth = innerWidth; "
					+ "guessHeight = Math.ceil(imageHeight*rate); "
					+ "if(guessHeight > innerHeight) { "
					+ "var rate2 = innerHeight/imageHeight; "
					+ "guessWidth = Math.ceil(imageWidth*rate2); "
					+ "guessHeight = innerHeight; "
					+ "} "
					+ "document.getElementById(\"img1\").style.width = guessWidth; "
					+ "document.getElementById(\"img1\").style.height = guessHeight; "
					+ "interface.pageIsFinishLoading();"
					+ "} "
					+ "window.onload = function() { "
					+ "img = new Image(); "
					+ "img.src = \"" + jsString(imgUrl) + "\"; "
					+ "img.id = \"img1\"; "
					+ "img.name = \"img1\"; "
					+ "img.onload = function() { "
					+ "imageOrgWidth = img.width; "
					+ "imageOrgHeight = img.height; "
					+ "document.getElementById(\"hotmobimg\").appendChild(img); "
					+ "resize(); "
					+ "} "
					+ "}"
					+ "</script>";
			
			String html = "<html>"							+ jsCode +
					"<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" width= \"100&#37;\">" + 
					"<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" align=\"center\" valign=\"center\">" + 
					"<tr><td><center>" + 
							url + urlEnd + 
						"</center></td></tr></table></body></html>";
	
			return html;
		}
		
	}
	

}
