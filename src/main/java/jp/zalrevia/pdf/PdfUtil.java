/*
 * Static parsers that turn markup attribute strings into points, AWT colours and iText alignment
 * constants.
 */
package jp.zalrevia.pdf;

import com.lowagie.text.Element;

import java.awt.Color;

public class PdfUtil
{
	// ミリメートルからpt（ポイント）へ係数
	public static final float fltM2P = 2.8346457f;

	/**
	 * 長さを表す文字列から長さ（pt単位）を返す。
	 * 
	 * @param size
	 *            長さを表す文字列 値の後ろに単位 pt,mmをつける
	 * @return 数値（ポイント）
	 * @throws Exception
	 *             単位が pt, mm のいずれでもない場合
	 */
	public static float getSize(String size) throws Exception
	{
		// The unit suffix is required and case-sensitive: "12pt" gives 12 and "10mm" gives 10 ×
		// 2.8346457 ≈ 28.35, while a bare number throws.
		float fltResult = 0;
		if (size.endsWith("pt"))
		{
			fltResult = Float.parseFloat(size.substring(0, size.length() - 2));
		}
		else if (size.endsWith("mm"))
		{
			fltResult = Float.parseFloat(size.substring(0, size.length() - 2))
					* fltM2P;
		}
		else
		{
			throw new Exception("size format error");
		}
		return fltResult;
	}

	public static Color getColor(String color)
	{
		// Expects #RRGGBB: the first character is skipped and each following pair is read as hex,
		// so "#FF8000" gives (255, 128, 0).
		int r = Integer.valueOf(color.substring(1, 3), 16);
		int g = Integer.valueOf(color.substring(3, 5), 16);
		int b = Integer.valueOf(color.substring(5, 7), 16);
		return new Color(r, g, b);
	}

	/**
	 * Horizontal and vertical words are accepted by the same method, for both align-h and align-v;
	 * an unknown word throws.
	 */
	public static int getAlign(String str) throws Exception
	{
		int intResult = 0;
		if (str.equals("left"))
		{
			intResult = Element.ALIGN_LEFT;
		}
		else if (str.equals("right"))
		{
			intResult = Element.ALIGN_RIGHT;
		}
		else if (str.equals("center"))
		{
			intResult = Element.ALIGN_CENTER;
		}
		else if (str.equals("top"))
		{
			intResult = Element.ALIGN_TOP;
		}
		else if (str.equals("bottom"))
		{
			intResult = Element.ALIGN_BOTTOM;
		}
		else if (str.equals("middle"))
		{
			intResult = Element.ALIGN_MIDDLE;
		}
		else
		{
			throw new Exception("align not match");
		}
		return intResult;
	}
}
