/*
 * Converts text settings into iText values: sizes ending in "mm" or "pt" become point floats,
 * paper names become page rectangles, and color names or "#RRGGBB" strings become BaseColor
 * objects. getStandardSize builds every rectangle through getSize, so all page dimensions use the
 * same millimetre conversion.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;

public class Util {
	/**
	 * The unit suffix is matched case-sensitively and stripped, and the rest is parsed as a float:
	 * "12pt" gives 12, while "10mm" gives 10 times the millimetre factor. A non-numeric body makes
	 * parseFloat throw NumberFormatException, itself an IllegalArgumentException.
	 */
	public static float getSize(String def) throws IllegalArgumentException {
		float result;
		if (def.endsWith("mm")) {
			// points per millimetre (72 / 25.4)
			result = Float.parseFloat(def.substring(0, def.length() - 2)) * PdfUtil.fltM2P;
		} else if (def.endsWith("pt")) {
			result = Float.parseFloat(def.substring(0, def.length() - 2));
		} else {
			throw new IllegalArgumentException("size format error:" + def);
		}
		return result;
	}

	/**
	 * Names must match exactly. Each "L" variant swaps the arguments so the width is the longer
	 * side, e.g. "A4" is 210 by 297 mm and "A4L" is 297 by 210 mm.
	 */
	public static Rectangle getStandardSize(String def) {
		Rectangle result;
		if (def.equals("A3")) {
			result = new Rectangle(getSize("297mm"), getSize("420mm"));
		} else if (def.equals("A3L")) {
			result = new Rectangle(getSize("420mm"), getSize("297mm"));
		} else if (def.equals("A4")) {
			result = new Rectangle(getSize("210mm"), getSize("297mm"));
		} else if (def.equals("A4L")) {
			result = new Rectangle(getSize("297mm"), getSize("210mm"));
		} else if (def.equals("A5")) {
			result = new Rectangle(getSize("148mm"), getSize("210mm"));
		} else if (def.equals("A5L")) {
			result = new Rectangle(getSize("210mm"), getSize("148mm"));
		} else if (def.equals("A6")) {
			result = new Rectangle(getSize("105mm"), getSize("148mm"));
		} else if (def.equals("A6L")) {
			result = new Rectangle(getSize("148mm"), getSize("105mm"));
		} else if (def.equals("B4")) {
			result = new Rectangle(getSize("257mm"), getSize("364mm"));
		} else if (def.equals("B4L")) {
			result = new Rectangle(getSize("364mm"), getSize("257mm"));
		} else if (def.equals("B5")) {
			result = new Rectangle(getSize("182mm"), getSize("257mm"));
		} else if (def.equals("B5L")) {
			result = new Rectangle(getSize("257mm"), getSize("182mm"));
		} else if (def.equals("B6")) {
			result = new Rectangle(getSize("128mm"), getSize("182mm"));
		} else if (def.equals("B6L")) {
			result = new Rectangle(getSize("182mm"), getSize("128mm"));
		} else if (def.equals("PostCard")) {
			result = new Rectangle(getSize("100mm"), getSize("148mm"));
		} else if (def.equals("PostCardL")) {
			result = new Rectangle(getSize("148mm"), getSize("100mm"));
		} else {
			throw new IllegalArgumentException("not supported document size:" + def);
		}

		return result;
	}

	/**
	 * The listed color names are rewritten to hex first; any other string is taken as hex
	 * directly.
	 */
	public static BaseColor getColor(String colorStr) {
		if(colorStr.equals("white")) {
			colorStr = "#FFFFFF";
		} else if(colorStr.equals("black")) {
			colorStr = "#000000";
		} else if(colorStr.equals("gray")) {
			colorStr = "#808080";
		} else if(colorStr.equals("red")) {
			colorStr = "#FF0000";
		} else if(colorStr.equals("green")) {
			colorStr = "#00FF00";
		} else if(colorStr.equals("blue")) {
			colorStr = "#0000FF";
		} else if(colorStr.equals("yellow")) {
			colorStr = "#FFFF00";
		}

		// Characters are read by position and the first is never checked, so "#808080" gives 128,
		// 128, 128 and anything past the seventh character is ignored. A string shorter than seven
		// characters makes substring throw StringIndexOutOfBoundsException, which this catch does
		// not handle.
		try {
			int r = Integer.valueOf(colorStr.substring(1, 3), 16);
			int g = Integer.valueOf(colorStr.substring(3, 5), 16);
			int b = Integer.valueOf(colorStr.substring(5, 7), 16);
			return new BaseColor(r, g, b);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("not supported color:" + colorStr);
		}
	}
}
