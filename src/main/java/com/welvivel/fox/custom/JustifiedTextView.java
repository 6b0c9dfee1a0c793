/*
 * Renders text by wrapping the given HTML in a full page whose style sets justification, colour
 * and size, then loading that page into this WebView. The setters only store values, so they take
 * effect at the next setText. Fonts are declared with @font-face URLs into the asset folder, which
 * the asset base URL lets the page load.
 */
package com.welvivel.fox.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows HTML text justified, in a given pixel size and "aarrggbb" colour. The two faces the
 * markup asks for, "Gotham-Bold" and "Tahoma-Bold", are offered from assets/fonts.
 */
public class JustifiedTextView extends WebView {

	private static final String[] FONTS = { "Gotham-Bold", "Tahoma-Bold" };

	private int textSize = 14;
	private String textColor = "0,0,0,255";

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/** The size in pixels. */
	public void setTextSize(int px) {
		// Divides by the display density; for example, 42 px at density 3.0 gives 14.
		textSize = Math.round(px / getResources().getDisplayMetrics().density);
	}

	/** The colour as "aarrggbb", e.g. "ff939b9d". */
	public void setTextColor(String argb) {
		// Reorders the hex pairs into CSS rgba order, with alpha scaled to 0..1; "ff939b9d" gives
		// "147,155,157,1.0". Anything shorter than eight hex digits throws.
		textColor = Integer.parseInt(argb.substring(2, 4), 16) + ","
				+ Integer.parseInt(argb.substring(4, 6), 16) + ","
				+ Integer.parseInt(argb.substring(6, 8), 16) + ","
				+ Integer.parseInt(argb.substring(0, 2), 16) / 255f;
	}

	public void setText(String html) {
		StringBuilder page = new StringBuilder("<html><head><style>");
		for (String font : FONTS) {
			page.append("@font-face{font-family:'").append(font)
					.append("';src:url('file:///android_asset/fonts/").append(font)
					.append(".ttf');}");
		}
		page.append("body{margin:0;text-align:justify;color:rgba(").append(textColor)
				.append(");font-size:").append(textSize).append("px;}</style></head><body>")
				.append(html).append("</body></html>");
		loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "utf-8", null);
	}
}
