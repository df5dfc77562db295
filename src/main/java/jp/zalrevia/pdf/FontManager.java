/*
 * Keeps shared static maps from family name to iText BaseFont, one for horizontal and one for
 * vertical text. The static block loads standard Latin fonts and three Japanese families before
 * first use. register adds or replaces families from XML font elements, and the getters throw
 * IllegalArgumentException for unknown names. clearFonts drops registered families and restores
 * only the built-in ones.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * フォントを管理するクラス。
 *
 */
class FontManager {
	static HashMap<String, BaseFont> fBaseFonts = new HashMap<String, BaseFont>();
	/**
	 * Holds the built-in default, 明朝 and ゴシック plus every registered family, so getBaseFontV on
	 * Times or Courier throws.
	 */
	static HashMap<String, BaseFont> fBaseFontsV = new HashMap<String, BaseFont>();
	/**
	 * Used by register when an element has no path attribute; null until setDefaultFontPath is
	 * called.
	 */
	static String fDefaultFontPath;
	static {
		init();
	}
	/**
	 * 初期化する
	 */
	static void init() {

		try {
			fBaseFonts.put("Times", BaseFont.createFont(BaseFont.TIMES_ROMAN, "Cp1252", false));
			fBaseFonts.put("Helvetica", BaseFont
					.createFont(BaseFont.HELVETICA, "Cp1252", false));
			fBaseFonts
					.put("Courier", BaseFont.createFont(BaseFont.COURIER, "Cp1252", false));
			fBaseFonts.put("Symbol", BaseFont.createFont(BaseFont.SYMBOL, "Cp1252", true));
			fBaseFonts.put("Dingbats", BaseFont
					.createFont(BaseFont.ZAPFDINGBATS, "Cp1252", true));
			fBaseFonts.put("default", BaseFont.createFont("HeiseiMin-W3",
					"UniJIS-UCS2-H", false));
			fBaseFontsV.put("default", BaseFont.createFont("HeiseiMin-W3",
					"UniJIS-UCS2-V", false));

			fBaseFonts.put("明朝", BaseFont.createFont("HeiseiMin-W3",
					"UniJIS-UCS2-H", false));
			fBaseFontsV.put("明朝", BaseFont.createFont("HeiseiMin-W3",
					"UniJIS-UCS2-V", false));

			fBaseFonts.put("ゴシック", BaseFont.createFont("HeiseiKakuGo-W5",
					"UniJIS-UCS2-H", false));
			fBaseFontsV.put("ゴシック", BaseFont.createFont("HeiseiKakuGo-W5",
					"UniJIS-UCS2-V", false));

		} catch (DocumentException e) {
			e.printStackTrace();
			// An exception thrown here fails class initialisation, so every later use of
			// FontManager fails too; only the message is kept.
			throw new IllegalStateException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}
	}
	/**
	 * リストを初期化する
	 */
	public static void clearFonts() {
		fBaseFonts.clear();
		fBaseFontsV.clear();
		// Registered families are lost here and need another register call to come back.
		init();
	}
	/**
	 * リストにencodingとBaseFontを登録する。
	 */
	public static void register(NodeList fonts) {
		try {
			for(int i=0;i<fonts.getLength(); i++){
				Element font = (Element)fonts.item(i);
				String path = "";
				// DOM getAttribute returns an empty string for a missing attribute, which is why
				// the checks below compare with "" rather than null.
				String key = font.getAttribute("family");
				String p1 = font.getAttribute("path");
				if(!p1.equals(""))
					path += p1 + "/";
				else if(fDefaultFontPath == null){
					// Fonts earlier in the list have already been stored when this is thrown.
					throw new IllegalArgumentException("Font Path not set");
				}else{
					path += fDefaultFontPath + "/";
				}
				String file =font.getAttribute("file");
				path += file;
				//important for ttc
				String index = font.getAttribute("index");
				// For a TrueType collection the index follows a comma. For example, path fonts,
				// file a.ttc and index 1 give fonts/a.ttc,1, which iText reads as the second font
				// in the collection.
				if(!index.equals(""))
					path += "," + index;
				boolean embedded = true;
				if(font.getAttribute("embedded").equals("no")){
					embedded = false;
					System.out.println("embedded:no");
				}
				// Japanese fonts get Identity-H and Identity-V variants so vertical text works.
				// Other fonts get the same Cp1252 font in both maps.
				if(font.getAttribute("lang").equals("jp") ){
					BaseFont bf = BaseFont.createFont(path, BaseFont.IDENTITY_H, embedded);
					fBaseFonts.put(key, bf);
					bf = BaseFont.createFont(path, BaseFont.IDENTITY_V, embedded);
					fBaseFontsV.put(key, bf);
				}else{
					BaseFont bf = BaseFont.createFont(path, "Cp1252", embedded);
					fBaseFonts.put(key, bf);
					bf = BaseFont.createFont(path, "Cp1252", embedded);
					fBaseFontsV.put(key, bf);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * ベースフォントを取得する
	 */
	public static BaseFont getBaseFont(String familyName) {
		// Names must match exactly; a family registered under the same key replaces the built-in
		// font.
		BaseFont ret = fBaseFonts.get(familyName);
		if (ret == null) {
			throw new IllegalArgumentException("font-family not found:"
					+ familyName);
		}

		return ret;
	}

	/**
	 * 縦書き用BaseFontを取得する
	 */
	public static BaseFont getBaseFontV(String familyName) {
		BaseFont ret = fBaseFontsV.get(familyName);
		if (ret == null) {
			throw new IllegalArgumentException("font-family not found:"
					+ familyName);
		}

		return ret;
	}

	/**
	 * デフォルトのフォントロードパスを設定
	 */
	public static void setDefaultFontPath(String path) {
		fDefaultFontPath = path;
	}
}
